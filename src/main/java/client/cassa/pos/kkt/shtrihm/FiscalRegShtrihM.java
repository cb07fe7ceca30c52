/*
 * Drives a fiscal register through the COM driver "AddIn.DrvFR" via JACOB: it checks the
 * connection, prints sale and sale-return checks, opens and closes the cashier shift, and reads
 * the serial number. Each device operation except getSerialNumber first runs checkParams on the
 * caller's thread, then submits a task to one single-thread executor, so device jobs run one at a
 * time in submission order. Each task creates its own ActiveXComponent, sets the admin password,
 * connects, issues driver commands through invoke and releases the component in finally. Outcomes
 * reach the caller through listener wrappers that re-post callbacks to the Swing event thread.
 * Settings live in static fields guarded by paramMon and must be filled through the setters before
 * use.
 */
package client.cassa.pos.kkt.shtrihm;

import client.cassa.Env;
import client.cassa.pos.kkt.shtrihm.listener.CloseCashierShiftListener;
import client.cassa.pos.kkt.shtrihm.listener.ConnectedListener;
import client.cassa.pos.kkt.shtrihm.listener.GetSerialListener;
import client.cassa.pos.kkt.shtrihm.listener.OpenCashierShiftListener;
import client.cassa.pos.kkt.shtrihm.listener.PrintCheckListener;
import client.cassa.utils.CassaUtil;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Variant;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.cassa.CassaAction;
import server.protocol2.cassa.CassaActionEvent;
import server.protocol2.cassa.CassaOrder;
import server.protocol2.cassa.CassaSeatOrder;
import server.protocol2.cassa.CassaTicket;

/**
 * Static-only helper; the private constructor blocks instances, and the per-connection device
 * state lives inside each task's own ActiveXComponent rather than in fields.
 */
public class FiscalRegShtrihM {

    /**
     * ProgID handed to each new ActiveXComponent; every task creates a fresh driver instance from
     * it and releases it at the end.
     */
    @NotNull private static final String SHTRIH_M_DRV = "AddIn.DrvFR";
    @NotNull private static final BigDecimal KOPEYKA = new BigDecimal("0.01");
    /**
     * One worker thread serializes device access: a check submitted while another task runs waits
     * in the queue, so two tasks never talk to the register at the same moment.
     */
    @NotNull private static final ExecutorService fiscalExecutor = Executors.newSingleThreadExecutor();
    /**
     * Settings fields stay null until their setters run; checkParams rejects the null ones it
     * tests before any task is queued.
     */
    @Nullable private static String passwordAdmin;
    @Nullable private static String passwordCashier;
    @Nullable private static Integer comPortNumber;
    @Nullable private static Integer department;
    /**
     * Monitor for every getter and setter, so values set from the UI thread are visible to the
     * executor thread that reads them.
     */
    @NotNull private static final Object paramMon = new Object();
    /**
     * Starts null despite the annotation until setCashierName is called; checkParams turns that
     * case into an IllegalStateException.
     */
    @NotNull private static String cashierName;

    /**
     * Runs synchronously before submission, so missing settings surface as an exception thrown to
     * the caller instead of through the listener; passwordCashier is not part of this test.
     */
    private static void checkParams() {
        if (comPortNumber == null || department == null || passwordAdmin == null) {
            throw new IllegalStateException("заданы не все параметры фискального регистратора\n" +
                    "Перейдите в раздел \"Настройки/ККТ\"");
        }
        if (cashierName == null) {
            throw new IllegalStateException("не задано имя кассира");
        }
    }

    private FiscalRegShtrihM() {
    }

    /**
     * Verifies that the device answers by connecting and reading its serial number; the number
     * itself is not kept, and onConnected fires only if every driver command returned 0.
     */
    public static void connected(@NotNull ConnectedListener listener) {
        checkParams();
        fiscalExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                // Wrapping here makes every callback below run later on the Swing event thread,
                // not on the executor thread.
                final ConnectedListener listenerWrapper = getListenerWrapper(listener);
                ActiveXComponent shtrihMOle;
                // Creation sits in its own try: if the component cannot be built there is nothing
                // to release, and the failure goes to onUnexpectedError instead of onError.
                try {
                    shtrihMOle = new ActiveXComponent(SHTRIH_M_DRV);
                } catch (Exception e) {
                    listenerWrapper.onUnexpectedError(e);
                    return null;
                }
                try {
                    shtrihMOle.setProperty("Password", getPasswordAdmin());
                    connect2(shtrihMOle);
                    invoke(shtrihMOle, "ReadSerialNumber");
                    // The value is discarded; the read only confirms that the property can be
                    // fetched after ReadSerialNumber succeeded.
                    shtrihMOle.getPropertyAsString("SerialNumber");
                    listenerWrapper.onConnected();
                } catch (Exception e) {
                    listenerWrapper.onError(e);
                    return null;
                } finally {
                    // Runs on both the success and the error path, including after the return in
                    // the catch block, so the COM object is freed once per task.
                    shtrihMOle.safeRelease();
                }
                return null;
            }
        });
    }

    /**
     * Builds a sale check for an order; the empty ticket list and a cash payment without cashValue
     * are rejected here, before submission. When cash is true, cashValue replaces the order total
     * as the payment amount; terminalCheque is printed as plain lines only for non-cash payments.
     */
    public static void printCheckSale(@NotNull PrintCheckListener listener, @NotNull final CassaOrder order, final boolean cash, @Nullable final BigDecimal cashValue,
                                      @Nullable final String terminalCheque, @NotNull final Tax ticketTax, @NotNull final Tax serviceChargeTax,
                                      final boolean checkGrouping) {
        checkParams();
        if (order.getTicketList().isEmpty()) {
            throw new IllegalStateException("не задан список билетов для оформления чека");
        }
        if (cash && cashValue == null) {
            throw new IllegalArgumentException("При наличном расчете должен быть задан параметр cashValue");
        }
        fiscalExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                // Left null so finally can skip release when construction itself throws.
                ActiveXComponent shtrihMOle = null;
                final PrintCheckListener listenerWrapper = getListenerWrapper(listener);
                try {
                    shtrihMOle = new ActiveXComponent(SHTRIH_M_DRV);
                    shtrihMOle.setProperty("Password", getPasswordAdmin());
                    connect2(shtrihMOle);
                    // The card-terminal slip is printed line by line before any fiscal item, and
                    // only when text is given and the payment is not cash.
                    if (terminalCheque != null && !cash) {
                        printTerminalCheck(shtrihMOle, terminalCheque);
                    }
                    // Writes 0 into the table field that setTagAutoPrint controls before any item
                    // is registered.
                    setTagAutoPrint(shtrihMOle, false);
                    final int checkType = 1; // 1 - sale, 2 - sale return
                    // Grouped mode: tickets are split by owner key, then event, then price key,
                    // and each price group becomes one FNOperation whose quantity is the group
                    // size. The first ticket of the group supplies price, seat, action and service
                    // charge for the whole group. Example: three tickets at 1000 with a discount
                    // of 150 each give one line with price 850 and quantity 3.
                    if (checkGrouping) {
                        for (Map.Entry<String, Map<CassaActionEvent, Map<BigDecimal, List<CassaTicket>>>> ownerEventEntry : CassaUtil.getOwnerEventPriceTicketMap(order.getTicketList())
                                .entrySet()) {
                            // Holds the action of the owner's last group so the supplier lines
                            // printed after the owner's items can read name, INN and phone from
                            // it.
                            CassaAction<?> lastAction = null;
                            for (Map.Entry<CassaActionEvent, Map<BigDecimal, List<CassaTicket>>> eventPriceEntry : ownerEventEntry.getValue().entrySet()) {
                                for (Map.Entry<BigDecimal, List<CassaTicket>> priceTicketEntry : eventPriceEntry.getValue().entrySet()) {
                                    List<CassaTicket> ticketList = priceTicketEntry.getValue();
                                    CassaTicket ticket = ticketList.get(0);
                                    CassaSeatOrder seat = ticket.getSeat();
                                    // Net price is ticket price minus seat discount, e.g. 1000 -
                                    // 150 = 850, which getSummString then sends to the driver.
                                    BigDecimal price = ticket.getPrice().subtract(seat.getDiscount());
                                    CassaAction<CassaActionEvent> action = seat.getAction();
                                    lastAction = action;
                                    // Only the first event of the action supplies the show time
                                    // printed in the item text.
                                    CassaActionEvent event = action.getActionEventList().get(0);
                                    String stringForPrinting =
                                            "Заказ №" + order.getId() + ", " + event.getShowTime().format(Env.eventDateTimeFormatter) + " " + action.getName();
                                    fnOperation(shtrihMOle, checkType, price, ticketTax, stringForPrinting, ticketList.size());
                                    // Owner tags go right after the item operation so the driver
                                    // binds them to that item.
                                    fnSendLegalOwnerOperation(shtrihMOle, action);
                                    // A service-charge line is added only for a positive charge;
                                    // zero or negative charges add nothing.
                                    if (seat.getServiceCharge().compareTo(BigDecimal.ZERO) > 0) {
                                        fnOperation(shtrihMOle, checkType, seat.getServiceCharge(), serviceChargeTax, "Сервисный сбор", ticketList.size());
                                    }
                                }
                            }
                            // An owner entry with no price groups aborts the whole check: the
                            // exception reaches the catch below and is reported through onError.
                            if (lastAction == null) {
                                throw new IllegalStateException("пустой список билетов для ИНН поставщика: " + ownerEventEntry.getKey());
                            }
                            // Four plain text lines describe the supplier after that owner's items
                            // and before the next owner's items start.
                            printString(shtrihMOle, "Агент");
                            printString(shtrihMOle, "Поставщик: " + lastAction.getLegalOwner());
                            printString(shtrihMOle, "ИНН поставщика: " + lastAction.getLegalOwnerInn());
                            printString(shtrihMOle, "тел. поставщика: " + lastAction.getLegalOwnerPhone());
                        }
                    } else {
                        // Ungrouped mode: one line per ticket with quantity 1 and the ticket id in
                        // the text; its service charge, if positive, gets its own line naming the
                        // same id.
                        for (Map.Entry<String, List<CassaTicket>> entry : CassaUtil.getLegalOwnerTicketMap(order.getTicketList()).entrySet()) {
                            CassaAction<?> lastAction = null;
                            for (CassaTicket ticket : entry.getValue()) {
                                CassaSeatOrder seat = ticket.getSeat();
                                BigDecimal price = ticket.getPrice().subtract(seat.getDiscount());
                                CassaAction<CassaActionEvent> action = seat.getAction();
                                lastAction = action;
                                CassaActionEvent event = action.getActionEventList().get(0);
                                String stringForPrinting =
                                        "Билет №" + ticket.getId() + ", " + event.getShowTime().format(Env.eventDateTimeFormatter) + " " + action.getName();
                                fnOperation(shtrihMOle, checkType, price, ticketTax, stringForPrinting);
                                fnSendLegalOwnerOperation(shtrihMOle, action);
                                if (seat.getServiceCharge().compareTo(BigDecimal.ZERO) > 0) {
                                    fnOperation(shtrihMOle, checkType, seat.getServiceCharge(), serviceChargeTax, "Сервисный сбор " + ticket.getId());
                                }
                            }
                            if (lastAction == null) {
                                throw new IllegalStateException("пустой список билетов для ИНН поставщика: " + entry.getKey());
                            }
                            printString(shtrihMOle, "Агент");
                            printString(shtrihMOle, "Поставщик: " + lastAction.getLegalOwner());
                            printString(shtrihMOle, "ИНН поставщика: " + lastAction.getLegalOwnerInn());
                            printString(shtrihMOle, "тел. поставщика: " + lastAction.getLegalOwnerPhone());
                        }
                    }
                    // The agent tag is sent once, after all item lines and before the check is
                    // closed.
                    fnSendAgent(shtrihMOle);
                    // With cash the payment is cashValue as given, e.g. 2000 for a 1700 order;
                    // otherwise it is order.getTotalSum() sent as the non-cash amount.
                    BigDecimal summ = cash ? cashValue : order.getTotalSum();
                    closeCheckEx(shtrihMOle, summ, cash);
                    // onCheckPrinted is reported only after the driver's WaitForPrinting returned
                    // 0.
                    waitForPrinting(shtrihMOle);
                    listenerWrapper.onCheckPrinted();
                } catch (Exception e) {
                    listenerWrapper.onError(e);
                    return null;
                } finally {
                    if (shtrihMOle != null) {
                        shtrihMOle.safeRelease();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Same as the full overload with checkGrouping set to false, i.e. one line per ticket.
     */
    public static void printCheckSaleReturn(@NotNull PrintCheckListener listener, @NotNull List<CassaTicket> ticketList, boolean withCharge, boolean cash,
                                            @Nullable String terminalCheque, @NotNull Tax ticketTax, @NotNull Tax serviceChargeTax) {
        printCheckSaleReturn(listener, ticketList, withCharge, cash, terminalCheque, ticketTax, serviceChargeTax, false);
    }

    /**
     * Builds a return check for the given tickets; unlike the sale, the payment total is summed
     * from the tickets, and withCharge decides whether service charges are refunded and counted.
     */
    public static void printCheckSaleReturn(@NotNull PrintCheckListener listener, @NotNull final List<CassaTicket> ticketList, final boolean withCharge,
                                            final boolean cash, @Nullable final String terminalCheque, @NotNull final Tax ticketTax,
                                            @NotNull final Tax serviceChargeTax, final boolean checkGrouping) {
        checkParams();
        if (ticketList.isEmpty()) {
            throw new IllegalStateException("не задан список билетов для оформления чека");
        }
        fiscalExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                ActiveXComponent shtrihMOle = null;
                final PrintCheckListener listenerWrapper = getListenerWrapper(listener);
                try {
                    shtrihMOle = new ActiveXComponent(SHTRIH_M_DRV);
                    shtrihMOle.setProperty("Password", getPasswordAdmin());
                    connect2(shtrihMOle);
                    if (terminalCheque != null && !cash) {
                        printTerminalCheck(shtrihMOle, terminalCheque);
                    }
                    setTagAutoPrint(shtrihMOle, false);
                    // A return check is opened explicitly with OpenCheck and type 2 before its
                    // items are registered.
                    final int checkType = 2; // 1 - sale, 2 - sale return
                    openCheck(shtrihMOle, checkType);
                    // Accumulates the amount that closeCheckEx puts into the cash or non-cash
                    // payment field.
                    BigDecimal totalSum = BigDecimal.ZERO;
                    if (checkGrouping) {
                        for (Map.Entry<String, Map<CassaActionEvent, Map<BigDecimal, List<CassaTicket>>>> ownerEventEntry : CassaUtil.getOwnerEventPriceTicketMap(ticketList)
                                .entrySet()) {
                            CassaAction<?> lastAction = null;
                            for (Map.Entry<CassaActionEvent, Map<BigDecimal, List<CassaTicket>>> eventPriceEntry : ownerEventEntry.getValue().entrySet()) {
                                for (Map.Entry<BigDecimal, List<CassaTicket>> priceTicketEntry : eventPriceEntry.getValue().entrySet()) {
                                    // This group list shadows the method's ticketList parameter
                                    // inside the loop body.
                                    List<CassaTicket> ticketList = priceTicketEntry.getValue();
                                    CassaTicket ticket = ticketList.get(0);
                                    CassaSeatOrder seat = ticket.getSeat();
                                    BigDecimal price = ticket.getPrice().subtract(seat.getDiscount());
                                    // Grouped sum uses the first ticket times the group size:
                                    // without charge, a net price of 850 for 2 tickets adds 1700;
                                    // with charge, that ticket's getTotalSum() is multiplied
                                    // instead.
                                    totalSum = totalSum.add((withCharge ? ticket.getTotalSum() : price).multiply(BigDecimal.valueOf(ticketList.size())));
                                    CassaAction<CassaActionEvent> action = seat.getAction();
                                    lastAction = action;
                                    CassaActionEvent event = action.getActionEventList().get(0);
                                    // The grouped return text carries only show time and action
                                    // name, since no order id is available here.
                                    String stringForPrinting = event.getShowTime().format(Env.eventDateTimeFormatter) + " " + action.getName();
                                    fnOperation(shtrihMOle, checkType, price, ticketTax, stringForPrinting, ticketList.size());
                                    fnSendLegalOwnerOperation(shtrihMOle, action);
                                    // Service charge is refunded only when withCharge is true and
                                    // the charge is positive.
                                    if (withCharge && seat.getServiceCharge().compareTo(BigDecimal.ZERO) > 0) {
                                        fnOperation(shtrihMOle, checkType, seat.getServiceCharge(), serviceChargeTax, "Сервисный сбор", ticketList.size());
                                    }
                                }
                            }
                            if (lastAction == null) {
                                throw new IllegalStateException("пустой список билетов для ИНН поставщика: " + ownerEventEntry.getKey());
                            }
                            printString(shtrihMOle, "Агент");
                            printString(shtrihMOle, "Поставщик: " + lastAction.getLegalOwner());
                            printString(shtrihMOle, "ИНН поставщика: " + lastAction.getLegalOwnerInn());
                            printString(shtrihMOle, "тел. поставщика: " + lastAction.getLegalOwnerPhone());
                        }
                    } else {
                        for (Map.Entry<String, List<CassaTicket>> entry : CassaUtil.getLegalOwnerTicketMap(ticketList).entrySet()) {
                            CassaAction<?> lastAction = null;
                            for (CassaTicket ticket : entry.getValue()) {
                                CassaSeatOrder seat = ticket.getSeat();
                                BigDecimal price = ticket.getPrice().subtract(seat.getDiscount());
                                // Ungrouped sum adds each ticket on its own: getTotalSum() with
                                // charge, the net price without it.
                                totalSum = totalSum.add(withCharge ? ticket.getTotalSum() : price);
                                CassaAction<CassaActionEvent> action = seat.getAction();
                                lastAction = action;
                                CassaActionEvent event = action.getActionEventList().get(0);
                                String stringForPrinting = "Билет №" + ticket.getId() + ", " + event.getShowTime().format(Env.eventDateTimeFormatter) + " " + action.getName();
                                fnOperation(shtrihMOle, checkType, price, ticketTax, stringForPrinting);
                                fnSendLegalOwnerOperation(shtrihMOle, action);
                                if (withCharge && seat.getServiceCharge().compareTo(BigDecimal.ZERO) > 0) {
                                    fnOperation(shtrihMOle, checkType, seat.getServiceCharge(), serviceChargeTax, "Сервисный сбор " + ticket.getId());
                                }
                            }
                            if (lastAction == null) {
                                throw new IllegalStateException("пустой список билетов для ИНН поставщика: " + entry.getKey());
                            }
                            printString(shtrihMOle, "Агент");
                            printString(shtrihMOle, "Поставщик: " + lastAction.getLegalOwner());
                            printString(shtrihMOle, "ИНН поставщика: " + lastAction.getLegalOwnerInn());
                            printString(shtrihMOle, "тел. поставщика: " + lastAction.getLegalOwnerPhone());
                        }
                    }
                    fnSendAgent(shtrihMOle);
                    // The computed total becomes the single payment amount, placed by the cash
                    // flag into the cash or the non-cash field.
                    closeCheckEx(shtrihMOle, totalSum, cash);
                    waitForPrinting(shtrihMOle);
                    listenerWrapper.onCheckPrinted();
                } catch (Exception e) {
                    listenerWrapper.onError(e);
                    return null;
                } finally {
                    if (shtrihMOle != null) {
                        shtrihMOle.safeRelease();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Opens a shift: the cashier name from the settings is written into the device table first,
     * then FNOpenSession is invoked on the same connection.
     */
    public static void openCashierShift(@NotNull OpenCashierShiftListener listener) {
        checkParams();
        fiscalExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                ActiveXComponent shtrihMOle = null;
                final OpenCashierShiftListener listenerWrapper = getListenerWrapper(listener);
                try {
                    shtrihMOle = new ActiveXComponent(SHTRIH_M_DRV);
                    shtrihMOle.setProperty("Password", getPasswordAdmin());
                    connect2(shtrihMOle);
                    writeSysAdminName(shtrihMOle, getCashierName());
                    invoke(shtrihMOle, "FNOpenSession");
                    listenerWrapper.onCashierShiftOpened();
                } catch (Exception e) {
                    listenerWrapper.onError(e);
                    return null;
                } finally {
                    if (shtrihMOle != null) {
                        shtrihMOle.safeRelease();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Closes the shift with FNCloseSession after connecting; no cashier name is written on this
     * path.
     */
    public static void closeCashierShift(@NotNull CloseCashierShiftListener listener) {
        checkParams();
        fiscalExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                ActiveXComponent shtrihMOle = null;
                final CloseCashierShiftListener listenerWrapper = getListenerWrapper(listener);
                try {
                    shtrihMOle = new ActiveXComponent(SHTRIH_M_DRV);
                    shtrihMOle.setProperty("Password", getPasswordAdmin());
                    connect2(shtrihMOle);
                    invoke(shtrihMOle, "FNCloseSession");
                    listenerWrapper.onCashierShiftClosed();
                } catch (Exception e) {
                    listenerWrapper.onError(e);
                    return null;
                } finally {
                    if (shtrihMOle != null) {
                        shtrihMOle.safeRelease();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Sets the check type before OpenCheck, since the driver command takes its input from that
     * property.
     */
    private static void openCheck(@NotNull ActiveXComponent shtrihMOle, int checkType) throws Exception {
        shtrihMOle.setProperty("CheckType", checkType);
        invoke(shtrihMOle, "OpenCheck");
    }

    /**
     * Single-unit form used for per-ticket lines.
     */
    private static void fnOperation(@NotNull ActiveXComponent shtrihMOle, int checkType, @NotNull BigDecimal price, @NotNull Tax tax,
                                    @NotNull String stringForPrinting) throws Exception {
        fnOperation(shtrihMOle, checkType, price, tax, stringForPrinting, 1);
    }

    /**
     * Registers one item line: the driver command reads its inputs from the properties set just
     * before it, so price, quantity, tax code, department and text are all written here before
     * FNOperation. Price goes out with a comma decimal separator, e.g. 850.50 becomes "850,50".
     */
    private static void fnOperation(@NotNull ActiveXComponent shtrihMOle, int checkType, @NotNull BigDecimal price, @NotNull Tax tax,
                                    @NotNull String stringForPrinting, int quantity) throws Exception {
        shtrihMOle.setProperty("CheckType", checkType);
        shtrihMOle.setProperty("Quantity", quantity);
        shtrihMOle.setProperty("Price", getSummString(price));
        shtrihMOle.setProperty("Summ1Enabled", false);
        shtrihMOle.setProperty("TaxValueEnabled", false);
        shtrihMOle.setProperty("Tax1", tax.getTaxCode());
        shtrihMOle.setProperty("Department", getDepartment());
        shtrihMOle.setProperty("PaymentTypeSign", 4);
        shtrihMOle.setProperty("PaymentItemSign", 4);
        shtrihMOle.setProperty("StringForPrinting", stringForPrinting);
        invoke(shtrihMOle, "FNOperation");
    }

    /**
     * Closes the check with one payment amount: cash puts it in Summ1, non-cash in Summ2, and all
     * other payment fields get "0". Example: non-cash 1700.00 gives Summ1 "0" and Summ2 "1700,00".
     */
    private static void closeCheckEx(@NotNull ActiveXComponent shtrihMOle, @NotNull BigDecimal summ, boolean cash) throws Exception {
        shtrihMOle.setProperty("Summ1", cash ? getSummString(summ) : "0");
        shtrihMOle.setProperty("Summ2", cash ? "0" : getSummString(summ));
        shtrihMOle.setProperty("Summ3", "0");
        shtrihMOle.setProperty("Summ4", "0");
        shtrihMOle.setProperty("Summ5", "0");
        shtrihMOle.setProperty("Summ6", "0");
        shtrihMOle.setProperty("Summ7", "0");
        shtrihMOle.setProperty("Summ8", "0");
        shtrihMOle.setProperty("Summ9", "0");
        shtrihMOle.setProperty("Summ10", "0");
        shtrihMOle.setProperty("Summ11", "0");
        shtrihMOle.setProperty("Summ12", "0");
        shtrihMOle.setProperty("Summ13", "0");
        shtrihMOle.setProperty("Summ14", "0");
        shtrihMOle.setProperty("Summ15", "0");
        shtrihMOle.setProperty("Summ16", "0");
        shtrihMOle.setProperty("RoundingSumm", 0);
        // Reset so the text set for the last item line is not carried into the close command.
        shtrihMOle.setProperty("StringForPrinting", "");
        invoke(shtrihMOle, "FNCloseCheckEx");
    }

    /**
     * Connects using the COM port from the settings plus fixed baud-rate, timeout and
     * computer-name values; every task calls this after setting the password and before any other
     * command.
     */
    private static void connect2(@NotNull ActiveXComponent shtrihMOle) throws Exception {
        shtrihMOle.setProperty("ComNumber", getComPort());
        shtrihMOle.setProperty("BaudRate", 6);
        shtrihMOle.setProperty("Timeout", 170);
        shtrihMOle.setProperty("ComputerName", "localhost");
        invoke(shtrihMOle, "Connect2");
    }

    /**
     * Sets a connection timeout and status command mode, then blocks in WaitForPrinting until the
     * driver returns.
     */
    private static void waitForPrinting(@NotNull ActiveXComponent shtrihMOle) throws Exception {
        shtrihMOle.setProperty("ConnectionTimeout", 5000);
        shtrihMOle.setProperty("StatusCommand", 1);
        invoke(shtrihMOle, "WaitForPrinting");
    }

    private static void fnGetFiscalizationResult(@NotNull ActiveXComponent shtrihMOle) throws Exception {
        invoke(shtrihMOle, "FNGetFiscalizationResult");
    }

    /**
     * Prints a multi-line slip as separate PrintString calls. StringTokenizer treats each
     * delimiter character as a separator and skips empty tokens, so "A\r\n\r\nB" prints only "A"
     * and "B".
     */
    private static void printTerminalCheck(@NotNull ActiveXComponent shtrihMOle, @NotNull String cheque) throws Exception {
        String delim = getDelim(cheque);
        StringTokenizer tokenizer = new StringTokenizer(cheque, delim);
        while (tokenizer.hasMoreTokens()) {
            printString(shtrihMOle, tokenizer.nextToken());
        }
    }

    /**
     * Checks for "\r\n" first, then "\r", else falls back to "\n"; the tests use > 0, so a break
     * found only at position 0 does not count as a match.
     */
    private static String getDelim(@NotNull String cheque) {
        if (cheque.indexOf("\r\n") > 0) {
            return "\r\n";
        }
        if (cheque.indexOf('\r') > 0) {
            return "\r";
        }
        return "\n";
    }

    /**
     * Sends a single-byte check-level tag through FNSendTag, not the per-operation variant.
     */
    private static void fnSendAgent(@NotNull ActiveXComponent shtrihMOle) throws Exception {
        fnSendTagByte(shtrihMOle, 1057, 64);
    }

    /**
     * Attaches supplier data to the last registered item: the INN goes as an operation tag, then a
     * composite tag is opened, filled with phone and name as string subtags, and sent bound to the
     * operation. TagID is read after FNBeginSTLVTag, so the begin call must come before the adds.
     */
    private static void fnSendLegalOwnerOperation(@NotNull ActiveXComponent shtrihMOle, @NotNull CassaAction<?> action) throws Exception {
        fnSendTagOperation(shtrihMOle, 1226, action.getLegalOwnerInn());
        fnBeginSTLVTag(shtrihMOle, 1224);
        final int tagId = shtrihMOle.getProperty("TagID").getInt();
        fnAddTag(shtrihMOle, tagId, 1171, action.getLegalOwnerPhone());
        fnAddTag(shtrihMOle, tagId, 1225, action.getLegalOwner());
        fnSendSTLVTagOperation(shtrihMOle);
    }

    private static void fnBeginSTLVTag(@NotNull ActiveXComponent shtrihMOle, int tagNumber) throws Exception {
        shtrihMOle.setProperty("TagNumber", tagNumber);
        invoke(shtrihMOle, "FNBeginSTLVTag");
    }

    /**
     * Adds one string subtag to the composite tag identified by TagID; type 7 pairs with
     * TagValueStr throughout this class.
     */
    private static void fnAddTag(@NotNull ActiveXComponent shtrihMOle, int TagID, int TagNumber, @NotNull String TagValueSTR) throws Exception {
        shtrihMOle.setProperty("TagID", TagID);
        shtrihMOle.setProperty("TagNumber", TagNumber);
        shtrihMOle.setProperty("TagType", 7);
        shtrihMOle.setProperty("TagValueStr", TagValueSTR);
        invoke(shtrihMOle, "FNAddTag");
    }

    private static void fnSendSTLVTag(@NotNull ActiveXComponent shtrihMOle) throws Exception {
        invoke(shtrihMOle, "FNSendSTLVTag");
    }

    private static void fnSendSTLVTagOperation(@NotNull ActiveXComponent shtrihMOle) throws Exception {
        invoke(shtrihMOle, "FNSendSTLVTagOperation");
    }

    private static void fnSendTag(@NotNull ActiveXComponent shtrihMOle, int TagNumber, @NotNull String TagValueStr) throws Exception {
        shtrihMOle.setProperty("TagNumber", TagNumber);
        shtrihMOle.setProperty("TagType", 7);
        shtrihMOle.setProperty("TagValueStr", TagValueStr);
        invoke(shtrihMOle, "FNSendTag");
    }

    /**
     * Integer variant: type 0 pairs with TagValueInt and is sent at check level.
     */
    private static void fnSendTagByte(@NotNull ActiveXComponent shtrihMOle, int TagNumber, int TagValueInt) throws Exception {
        shtrihMOle.setProperty("TagNumber", TagNumber);
        shtrihMOle.setProperty("TagType", 0);
        shtrihMOle.setProperty("TagValueInt", TagValueInt);
        invoke(shtrihMOle, "FNSendTag");
    }

    /**
     * String tag sent through FNSendTagOperation, so it belongs to the last registered item rather
     * than to the whole check.
     */
    private static void fnSendTagOperation(@NotNull ActiveXComponent shtrihMOle, int TagNumber, @NotNull String TagValueStr) throws Exception {
        shtrihMOle.setProperty("TagNumber", TagNumber);
        shtrihMOle.setProperty("TagType", 7);
        shtrihMOle.setProperty("TagValueStr", TagValueStr);
        invoke(shtrihMOle, "FNSendTagOperation");
    }

    private static void fnSendTagOperationByte(@NotNull ActiveXComponent shtrihMOle, int TagNumber, int TagValueInt) throws Exception {
        shtrihMOle.setProperty("TagNumber", TagNumber);
        shtrihMOle.setProperty("TagType", 0);
        shtrihMOle.setProperty("TagValueInt", TagValueInt);
        invoke(shtrihMOle, "FNSendTagOperation");
    }

    /**
     * Prints one text line on both the receipt and journal ribbons, without delayed printing.
     */
    private static void printString(@NotNull ActiveXComponent shtrihMOle, @NotNull String s) throws Exception {
        shtrihMOle.setProperty("UseReceiptRibbon", true);
        shtrihMOle.setProperty("UseJournalRibbon", true);
        shtrihMOle.setProperty("DelayedPrint", false);
        shtrihMOle.setProperty("StringForPrinting", s);
        invoke(shtrihMOle, "PrintString");
    }

    /**
     * Maps the flag to 1 or 0 and writes it into table 17, row 1, field 25.
     */
    private static void setTagAutoPrint(@NotNull ActiveXComponent shtrihMOle, boolean autoprint) throws Exception {
        writeTable(shtrihMOle, 17, 1, 25, autoprint ? 1 : 0);
    }

    /**
     * Integer table write: table, row and field are set as properties, then WriteTable runs
     * through invoke.
     */
    private static void writeTable(@NotNull ActiveXComponent shtrihMOle, int NumberTable, int NumberRow, int NumberField, int ValueOfFieldInteger) throws Exception {
        shtrihMOle.setProperty("TableNumber", NumberTable);
        shtrihMOle.setProperty("RowNumber", NumberRow);
        shtrihMOle.setProperty("FieldNumber", NumberField);
        shtrihMOle.setProperty("ValueOfFieldInteger", ValueOfFieldInteger);
        invoke(shtrihMOle, "WriteTable");
    }

    private static void writeTable(@NotNull ActiveXComponent shtrihMOle, int NumberTable, int NumberRow, int NumberField, @NotNull String ValueOfFieldString) throws Exception {
        shtrihMOle.setProperty("TableNumber", NumberTable);
        shtrihMOle.setProperty("RowNumber", NumberRow);
        shtrihMOle.setProperty("FieldNumber", NumberField);
        shtrihMOle.setProperty("ValueOfFieldString", ValueOfFieldString);
        invoke(shtrihMOle, "WriteTable");
    }

    /**
     * Writes the cashier name into table 2, row 30, field 2 with a string WriteTable;
     * openCashierShift calls it before FNOpenSession.
     */
    private static void writeSysAdminName(@NotNull ActiveXComponent shtrihMOle, @NotNull String cashierName) throws Exception {
        shtrihMOle.setProperty("TableNumber", 2);
        shtrihMOle.setProperty("RowNumber", 30);
        shtrihMOle.setProperty("FieldNumber", 2);
        shtrihMOle.setProperty("ValueOfFieldString", cashierName);
        invoke(shtrihMOle, "WriteTable");
    }

    /**
     * Reads the serial number and passes it to the listener. This method skips checkParams, so an
     * unset port makes getComPort's unboxing throw NullPointerException inside the try, and that
     * reaches onError.
     */
    public static void getSerialNumber(@NotNull GetSerialListener listener) {
        fiscalExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                ActiveXComponent shtrihMOle = null;
                final GetSerialListener listenerWrapper = getListenerWrapper(listener);
                try {
                    shtrihMOle = new ActiveXComponent(SHTRIH_M_DRV);
                    shtrihMOle.setProperty("Password", getPasswordAdmin());
                    connect2(shtrihMOle);
                    invoke(shtrihMOle, "ReadSerialNumber");
                    final String serialNumber = shtrihMOle.getPropertyAsString("SerialNumber");
                    listenerWrapper.onGetSerial(serialNumber);
                } catch (Exception e) {
                    listenerWrapper.onError(e);
                    return null;
                } finally {
                    if (shtrihMOle != null) {
                        shtrihMOle.safeRelease();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Every driver command goes through this loop: 0 returns, 88 hands over to checkPaperPrint and
     * then reissues the same command, and any other code becomes an exception. If the user cancels
     * the dialog, the command is still reissued and may bring the dialog back.
     */
    private static void invoke(@NotNull ActiveXComponent shtrihMOle, @NotNull String command) throws Exception {
        // result code 88 means an unfinished print; ask the user to continue and retry the command
        while (true) {
            Variant result = shtrihMOle.invoke(command);
            // The command's return value is read as the result code; ResultCode is reread only in
            // checkPaperPrint and makeException.
            int resultInt = result.getInt();
            if (resultInt == 0) {
                return;
            }
            if (resultInt != 88) {
                throw makeException(shtrihMOle);
            }
            checkPaperPrint(shtrihMOle);
        }
    }

    /**
     * Shows a modal OK/Cancel dialog that blocks the executor thread until answered; each OK sends
     * ContinuePrint and the loop rereads ResultCode, stopping once it is no longer 88 or on
     * Cancel.
     */
    private static void checkPaperPrint(@NotNull ActiveXComponent shtrihMOle) throws Exception {
        while (shtrihMOle.getProperty("ResultCode").getInt() == 88) {
            int dialogRes = JOptionPane.showConfirmDialog(null, "Был недопечатан чек. Вставьте бумагу и продолжите печать.",
                    "Внимание", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if (dialogRes != JOptionPane.OK_OPTION) {
                return;
            }
            shtrihMOle.invoke("ContinuePrint");
        }
    }

    /**
     * Formats an amount for the driver by swapping the decimal point for a comma, e.g. 1234.5
     * becomes "1234,5".
     */
    private static String getSummString(@NotNull BigDecimal summ) {
        return summ.toString().replace('.', ',');
    }

    private static boolean isOneTicketCheck(@NotNull CassaOrder order) {
        BigDecimal priceDiscountSumm = BigDecimal.ZERO;
        BigDecimal chargeSumm = BigDecimal.ZERO;
        for (CassaTicket ticket : order.getTicketList()) {
            CassaSeatOrder seat = ticket.getSeat();
            priceDiscountSumm = priceDiscountSumm.add(ticket.getPrice()).subtract(seat.getDiscount());
            chargeSumm = chargeSumm.add(seat.getServiceCharge());
        }
        return inequality(priceDiscountSumm, order.getPrice().subtract(order.getDiscount())) || inequality(chargeSumm, order.getServiceCharge());
    }

    private static boolean inequality(@NotNull BigDecimal summ1, @NotNull BigDecimal summ2) {
        return summ1.compareTo(summ2) != 0 && summ1.add(KOPEYKA).compareTo(summ2) != 0 && summ1.subtract(KOPEYKA).compareTo(summ2) != 0;
    }

    /**
     * Builds the error text from the driver's current result code and description, e.g. "(code)
     * description", which listeners receive through onError.
     */
    private static Exception makeException(@NotNull ActiveXComponent shtrihMOle) {
        return new Exception("(" + shtrihMOle.getProperty("ResultCode").getInt() + ") " + shtrihMOle.getPropertyAsString("ResultCodeDescription"));
    }

    private static void afterExecuteInternal(Runnable r, Throwable t) {
        if (t == null && r instanceof Future<?>) {
            try {
                Future<?> future = (Future<?>) r;
                future.get();
            } catch (CancellationException ce) {
                t = ce;
            } catch (ExecutionException ee) {
                t = ee.getCause();
            } catch (InterruptedException ie) {
                t = ie;
            }
        } else if (t != null) {
            t.printStackTrace();
        }
    }

    /**
     * Each callback is re-posted with invokeLater, so listener code runs on the Swing event thread
     * after the task has moved on; the arguments are captured as final values.
     */
    private static PrintCheckListener getListenerWrapper(@NotNull final PrintCheckListener listener) {
        return new PrintCheckListener() {
            @Override
            public void onCheckPrinted() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCheckPrinted();
                    }
                });
            }

            @Override
            public void onError(@NotNull final Exception e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }
        };
    }

    /**
     * Same event-thread re-posting for the shift-opening callbacks.
     */
    private static OpenCashierShiftListener getListenerWrapper(@NotNull final OpenCashierShiftListener listener) {
        return new OpenCashierShiftListener() {
            @Override
            public void onCashierShiftOpened() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCashierShiftOpened();
                    }
                });
            }

            @Override
            public void onError(@NotNull final Exception e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }
        };
    }

    /**
     * Same event-thread re-posting for the shift-closing callbacks.
     */
    private static CloseCashierShiftListener getListenerWrapper(@NotNull final CloseCashierShiftListener listener) {
        return new CloseCashierShiftListener() {
            @Override
            public void onCashierShiftClosed() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCashierShiftClosed();
                    }
                });
            }

            @Override
            public void onError(@NotNull final Exception e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }
        };
    }

    /**
     * Re-posts the serial number and errors to the event thread; the string is captured before the
     * task releases the component.
     */
    private static GetSerialListener getListenerWrapper(@NotNull final GetSerialListener listener) {
        return new GetSerialListener() {
            @Override
            public void onGetSerial(@NotNull final String serialNumber) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetSerial(serialNumber);
                    }
                });
            }

            @Override
            public void onError(@NotNull final Exception e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }
        };
    }

    /**
     * Re-posts all three connection callbacks, including onUnexpectedError for a failure to create
     * the driver object.
     */
    private static ConnectedListener getListenerWrapper(@NotNull final ConnectedListener listener) {
        return new ConnectedListener() {
            @Override
            public void onConnected() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnected();
                    }
                });
            }

            @Override
            public void onError(@NotNull final Exception e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }

            @Override
            public void onUnexpectedError(@NotNull final Exception e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUnexpectedError(e);
                    }
                });
            }
        };
    }

    /**
     * Unboxes the stored port under the monitor; a null value throws NullPointerException, which
     * checkParams rules out for the tasks that call it.
     */
    private static int getComPort() {
        synchronized (paramMon) {
            return comPortNumber.intValue();
        }
    }

    /**
     * Read by fnOperation for each item line, so a change made during a check applies to later
     * lines of that check.
     */
    public static int getDepartment() {
        synchronized (paramMon) {
            return department.intValue();
        }
    }

    @NotNull
    public static String getPasswordCashier() {
        synchronized (paramMon) {
            return passwordCashier;
        }
    }

    @NotNull
    public static String getCashierName() {
        synchronized (paramMon) {
            return cashierName;
        }
    }

    /**
     * Written to the driver's Password property at the start of each task, before connect2.
     */
    @NotNull
    public static String getPasswordAdmin() {
        synchronized (paramMon) {
            return passwordAdmin;
        }
    }

    /**
     * Setters replace values under the monitor; a task reads settings when it calls the getters,
     * not when it is submitted.
     */
    public static void setComPort(int comPortNumber) {
        synchronized (paramMon) {
            FiscalRegShtrihM.comPortNumber = comPortNumber;
        }
    }

    public static void setDepartment(int department) {
        synchronized (paramMon) {
            FiscalRegShtrihM.department = department;
        }
    }

    public static void setPasswordCashier(@NotNull String passwordCashier) {
        synchronized (paramMon) {
            FiscalRegShtrihM.passwordCashier = passwordCashier;
        }
    }

    /**
     * Setting this before openCashierShift decides which name writeSysAdminName stores in the
     * device.
     */
    public static void setCashierName(@NotNull String cashierName) {
        synchronized (paramMon) {
            FiscalRegShtrihM.cashierName = cashierName;
        }
    }

    public static void setPasswordAdmin(@NotNull String passwordAdmin) {
        synchronized (paramMon) {
            FiscalRegShtrihM.passwordAdmin = passwordAdmin;
        }
    }

    /**
     * Each constant carries the integer that fnOperation writes to the driver's Tax1 property for
     * an item line.
     */
    public enum Tax {
        TAX20(1), TAX10(2), TAX0(3), NO_TAX(4), TAX20120(5), TAX10110(6);

        /**
         * Sent unchanged as the Tax1 value for the item's line.
         */
        private final int taxCode;

        Tax(int taxCode) {
            this.taxCode = taxCode;
        }

        public int getTaxCode() {
            return taxCode;
        }
    }
}
