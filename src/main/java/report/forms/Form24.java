/*
 * Builds a spreadsheet of sold and refunded tickets with one row per ticket, 30 columns from order
 * and gateway ids to buyer contacts and barcode, then a totals row. generateData wraps the
 * period's orders and the refund-only orders into an OrderLists and hands it to setData; fillSheet
 * takes an OrderLists and writes the header, then the period orders, then the older refund-only
 * orders. Each row's refund status in column T (index 19) is a numeric code. The totals row's
 * conditional subtotals and counts filter on that code, so sales totals and refund totals each
 * cover their own set of rows.
 */
package report.forms;

import excel.enums.EStyle;
import excel.formulas.FormulaSubtotalIf;
import excel.formulas.Formulas;
import excel.wraps.WrapRow;
import excel.wraps.WrapSheet;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.PrintOrientation;
import org.apache.poi.ss.usermodel.Sheet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import report.enums.EForm;
import report.exceptions.ValidationException;
import report.models.ExcelPeriod;
import report.models.Filter;
import report.utils.DateFormats;

import server.protocol2.common.GatewayObj;
import server.protocol2.reporter.ActionEventObj;
import server.protocol2.reporter.GatewayOrderObj;
import server.protocol2.reporter.OrderObj;
import server.protocol2.reporter.SeatLocationObj;
import server.protocol2.reporter.TicketObj;

/**
 * <p/>
 * Отчет: продажи и возвраты билетов по заказам
 * <p/>
 */
public final class Form24 extends AFormFilter<Form24.OrderLists> {

    /**
     * Status code written to column T when a ticket counts as not refunded, including a refund
     * dated after the period end; it is one of the sale criteria below.
     */
    private static final int TICKET_STATUS_NOT_REFUND = 0;
    /**
     * Added to a holder status id for tickets from refund-only orders, so their codes never equal
     * the ids used for period orders.
     */
    private static final int TICKET_REFUND_STATUS_SOLD_NOT_IN_PERIOD_OFFSET = 1000;
    /**
     * Code for a REFUND ticket from an order outside the sales period: with a REFUND id of n this
     * is 1000 + n, which the refund totals include and the sale totals exclude.
     */
    private static final int TICKET_REFUND_STATUS_SOLD_NOT_IN_PERIOD = (TICKET_REFUND_STATUS_SOLD_NOT_IN_PERIOD_OFFSET
            + TicketObj.HolderStatus.REFUND.getId());

    /**
     * All three arguments may be null and are passed on to the base constructor for report
     * FORM_24.
     */
    public Form24(@Nullable String sign, @Nullable Filter filter, @Nullable ZoneId zoneId) throws ValidationException {
        super(EForm.FORM_24, null, sign, filter, zoneId, false, false);
    }

    @Override
    protected void fillSheet(@NotNull WrapSheet sheet, @NotNull OrderLists orderLists) {
        final List<OrderObj> orderList = orderLists.getOrderList();
        final List<OrderObj> refundedTicketOrderList = orderLists.getRefundTicketOrderList();
        // With both lists empty nothing is written, not even the header row.
        if (orderList.isEmpty() && refundedTicketOrderList.isEmpty()) {
            return;
        }
        // заголовок
        sheet.createRow().setHeightInPoints(56.7f)
                // 0
                .createCell("ID\nзаказа\nBIL24", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 1
                .createCell("ID\nзаказа\nПоставщика\n(ВБС)", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 2
                .createCell("ID\nбилета\nBIL24", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 3
                .createCell("Город", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 4
                .createCell("Сайт\n(интерфейс)", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 5
                .createCell("Юр.лицо\nпоставщик\n(ВБС)", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 6
                .createCell("Место", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 7
                .createCell("Дата\nполучения\nоплаты\n(дата\nзавершения\nзаказа)", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 8
                .createCell("Дата\nи\nвремя\nсеанса", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 9
                .createCell("Тип", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 10
                .createCell("Название", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 11
                .createCell("Цена", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 12
                .createCell("Скидка", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 13
                .createCell("Сервисный\nсбор", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 14
                .createCell("Итого", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 15
                .createCell("Причина\nскидки", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 16
                .createCell("Эквайринг", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 17
                .createCell("ID\nтранзакции", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 18
                .createCell("Статус\nтранзакции", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 19
                .createCell("Статус\nвозврата\nбез\nкомиссии", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 20
                .createCell("Дата\nвозврата", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 21
                .createCell("Сумма\nвозврата", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 22
                .createCell("Сумма\nвозврата\nпо\nноминалу", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 23
                .createCell("ID\nместа", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 24
                .createCell("Сектор", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 25
                .createCell("Ряд", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 26
                .createCell("Место", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 27
                .createCell("E-mail\nпокупателя", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 28
                .createCell("Телефон\nпокупателя", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP)
                // 29
                .createCell("Штрихкод", EStyle.SMALL_NORMAL_CENTER_CENTER_WRAP);

        // Statuses that count as sales in the totals: not refunded, REFUND and REFUND_GATEWAY, all
        // from period orders. Codes raised by the 1000 offset are not listed, so refund-only rows
        // never enter the sale sums.
        final String[] sourceStatusesSale = {
                String.valueOf(TICKET_STATUS_NOT_REFUND),
                String.valueOf(TicketObj.HolderStatus.REFUND.getId()),
                String.valueOf(TicketObj.HolderStatus.REFUND_GATEWAY.getId())
        };
        // Statuses that count as refunds: REFUND from period orders and REFUND plus 1000 from
        // refund-only orders. REFUND_GATEWAY is not listed, so gateway refunds appear only in the
        // sale sums.
        final String[] sourceStatusesRefund = {
                String.valueOf(TicketObj.HolderStatus.REFUND.getId()),
                String.valueOf(TICKET_REFUND_STATUS_SOLD_NOT_IN_PERIOD)
        };

        // One SUM per column L, M, N, O (price, discount, service charge, total, indexes 11 to
        // 14), each restricted to rows whose column T holds a sale status. They are handed out in
        // that order by nextFormula in the totals row.
        final Formulas formulaSubtotalsSale = Formulas.createSubtotalIfBundle('T', sourceStatusesSale,
                FormulaSubtotalIf.Function.SUM, 'L', 'M', 'N', 'O');
        // Sums the refund amount and the nominal refund amount (V and W, indexes 21 and 22) over
        // rows whose column T holds a refund status.
        final Formulas formulaSubtotalsRefund = Formulas.createSubtotalIfBundle('T', sourceStatusesRefund,
                FormulaSubtotalIf.Function.SUM, 'V', 'W');
        // Counts non-empty ticket ids in column C among rows whose column T holds a sale status.
        final FormulaSubtotalIf formulaCountAll = new FormulaSubtotalIf(FormulaSubtotalIf.Function.COUNTA,
                'C', 'T', sourceStatusesSale);
        // Counts rows whose column T holds a refund status; the counted column and the criteria
        // column are both T.
        final FormulaSubtotalIf formulaCountRefund = new FormulaSubtotalIf(FormulaSubtotalIf.Function.COUNTA,
                'T', 'T', sourceStatusesRefund);
        // The four ranges start at the current row index, read just after the header row is
        // written. They must be set before any data row is added.
        formulaSubtotalsSale.setRowStart(sheet.getRowCurrentIndex());
        formulaSubtotalsRefund.setRowStart(sheet.getRowCurrentIndex());
        formulaCountAll.setRowStart(sheet.getRowCurrentIndex());
        formulaCountRefund.setRowStart(sheet.getRowCurrentIndex());

        // A filter without a period gives a null cut-off, and then no refund is excluded for being
        // late.
        final ExcelPeriod period = getFilter().getPeriod();
        // The period's end moment in the report's time zone. A refund dated strictly after it is
        // written as not refunded.
        final ZonedDateTime time23_59_59_999 = (period != null ? ZonedDateTime.of(period.getTo(), getZoneId()) : null);
        // данные по заказам "продажа+возвраты"
        for (OrderObj order : orderList) {
            for (TicketObj ticket : order.getTicketList()) {
                fillRow(sheet, order, ticket, true, time23_59_59_999);
            }
        }
        // данные по заказам "возвраты"
        final OrderObj firstOrderOfPerioid = (orderList.isEmpty() ? null : orderList.get(0));
        for (OrderObj refundedTicketOrder : refundedTicketOrderList) {
            // Orders dated on or after the date of the first element of orderList are skipped,
            // since the first loop already wrote them. With an empty orderList no order is
            // skipped.
            if (firstOrderOfPerioid != null
                    && (refundedTicketOrder.getDate().isAfter(firstOrderOfPerioid.getDate())
                    || refundedTicketOrder.getDate().isEqual(firstOrderOfPerioid.getDate()))) {
                // заказ из периода продаж уже выведен выше
                continue;
            }
            for (TicketObj ticket : refundedTicketOrder.getTicketList()) {
                // Only tickets with holder status REFUND get a row here. They are passed with
                // salePeriodOrder false and no cut-off, so their status always carries the 1000
                // offset.
                if (ticket.getHolderStatus() == TicketObj.HolderStatus.REFUND) {
                    fillRow(sheet, refundedTicketOrder, ticket, false, null);
                }
            }
        }

        // Each range ends at the last data row written, one below the current index. If only
        // skipped orders existed, the end comes before the start.
        formulaSubtotalsSale.setRowEnd(sheet.getRowCurrentIndex() - 1);
        formulaSubtotalsRefund.setRowEnd(sheet.getRowCurrentIndex() - 1);
        formulaCountAll.setRowEnd(sheet.getRowCurrentIndex() - 1);
        formulaCountRefund.setRowEnd(sheet.getRowCurrentIndex() - 1);

        // итоговая строка
        sheet.incRowCurrentIndex();
        // The totals row must line up with the 30 data columns. The label sits in column A, column
        // B is blank and the ticket count goes into column C.
        final WrapRow totalRow = sheet.createRow().createCell("Итого", EStyle.SMALL_BOLD_216);
        // Продажа билетов по заказам+Возвраты по гейтвеям
        totalRow.createCell(EStyle.SMALL_BOLD_216);
        totalRow.createCell(formulaCountAll, EStyle.SMALL_BOLD_216);
        // Columns D to K (indexes 3 to 10) hold no totals.
        for (int i = 0; i < 8; i++) { // 8 пустых
            totalRow.createCell(EStyle.SMALL_BOLD_216);
        }
        // Four sale sums in columns L to O, taken from the bundle in the order they were created.
        for (int i = 0; i < 4; i++) { // 4 числа
            totalRow.createCell(formulaSubtotalsSale.nextFormula(), EStyle.SMALL_BOLD_216_MONEY);
        }
        // Columns P to S (indexes 15 to 18) stay blank, so the refund count lands in column T.
        for (int i = 0; i < 4; i++) { // 4 пустых
            totalRow.createCell(EStyle.SMALL_BOLD_216);
        }
        // Возвраты по отчетному периоду без комиссии
        totalRow.createCell(formulaCountRefund, EStyle.SMALL_BOLD_216);
        // Column U (refund date) has no total. The next two cells take the V and W refund sums in
        // bundle order.
        totalRow.createCell(EStyle.SMALL_BOLD_216);
        totalRow.createCell(formulaSubtotalsRefund.nextFormula(), EStyle.SMALL_BOLD_216_MONEY);
        totalRow.createCell(formulaSubtotalsRefund.nextFormula(), EStyle.SMALL_BOLD_216_MONEY);
        // Columns X to AD (indexes 23 to 29) finish the row at 30 cells.
        for (int i = 0; i < 7; i++) { // 7 пустых
            totalRow.createCell(EStyle.SMALL_BOLD_216);
        }

        // размеры ячеек
        sheet.setColumnWidth(0, 1500); // 0 ID заказа BIL24
        sheet.setColumnWidth(1, 2000); // 1 ID заказа Поставщика (ВБС)
        sheet.setColumnWidth(2, 2000); // 2 ID билета BIL24
        sheet.setColumnWidth(3, 2000); // 3 Город
        sheet.setColumnWidth(4, 3800); // 4 Сайт (интерфейс)
        sheet.setColumnWidth(5, 5000); // 5 Юр.лицо поставщик (ВБС)
        sheet.setColumnWidth(6, 2000); // 6 Место
        sheet.setColumnWidth(7, 3700); // 7 Дата и время оплаты
        sheet.setColumnWidth(8, 2600); // 8 Дата и время сеанса
        sheet.setColumnWidth(9, 1700); // 9 Тип
        sheet.setColumnWidth(10, 2900); // 10 Название
        sheet.setColumnWidth(11, 2300); // 11 Цена
        sheet.setColumnWidth(12, 1500); // 12 Скидка
        sheet.setColumnWidth(13, 1500); // 13 Сервисный сбор
        sheet.setColumnWidth(14, 2300); // 14 Итого
        sheet.setColumnWidth(15, 3200); // 15 Причина скидки
        sheet.setColumnWidth(16, 6600); // 16 Эквайринг
        sheet.setColumnWidth(17, 6600); // 17 ID транзакции
        sheet.setColumnWidth(18, 7300); // 18 Статус транзакции
        sheet.setColumnWidth(19, 1500); // 19 Статус возврата без комиссии
        sheet.setColumnWidth(20, 3700); // 20 Дата возврата
        sheet.setColumnWidth(21, 2300); // 21 Сумма возврата
        sheet.setColumnWidth(22, 2300); // 22 Сумма возврата по номиналу
        sheet.setColumnWidth(23, 2000); // 23 ID места
        sheet.setColumnWidth(24, 1700); // 24 Сектор
        sheet.setColumnWidth(25, 1100); // 25 Ряд
        sheet.setColumnWidth(26, 1800); // 26 Место
        sheet.setColumnWidth(27, 4500); // 27 E-mail
        sheet.setColumnWidth(28, 2900); // 28 Телефон
        sheet.setColumnWidth(29, 2900); // 29 Штрихкод

        // настройка печати
        sheet.setOrientation(PrintOrientation.LANDSCAPE);
        sheet.setMargin(Sheet.LeftMargin, 0.2);
        sheet.setMargin(Sheet.RightMargin, 0.2);
        sheet.setMargin(Sheet.TopMargin, 0.2);
        sheet.setMargin(Sheet.BottomMargin, 0.2);
    }

    /**
     * Writes one ticket row in the same 30-column order as the header. salePeriodOrder selects the
     * plain or offset refund code, and a non-null cut-off blanks out refunds made after the period
     * end.
     */
    private void fillRow(@NotNull WrapSheet sheet,
                         OrderObj order, TicketObj ticket, boolean salePeriodOrder, @Nullable ZonedDateTime time23_59_59_999) {
        final ActionEventObj ae = ticket.getActionEvent();

        // The gateway order id comes from the order's entry for the event's gateway, or an empty
        // string when the order has none.
        final GatewayOrderObj go = getGatewayOrder(order, ae.getGateway());
        final Object gatewayOrderId = (go != null ? go.getOrderId() : "");
        // A gateway with id 0 shows only its full name. Any other shows the id in brackets first,
        // for example "[5]" followed by the name.
        final String gatewayStr = (ae.getGateway().getId() == 0 ? "" : '[' + String.valueOf(ae.getGateway().getId()) + ']')
                + ae.getGateway().getFullName();

        final SeatLocationObj seatLocation = ticket.getSeatLocation();
        // An order with no processing date gets an empty payment date cell.
        final String orderProcessingDate = (order.getProcessing() != null
                ? DateFormats.zonedDateTimeFormatter.format(order.getProcessing())
                : "");

        int ticketRefundStatus;
        String ticketRefundDate;
        BigDecimal ticketRefundPrice;
        BigDecimal ticketRefundPriceNominal;
        // A late refund overrides the holder status: code 0, empty date and zero amounts, so the
        // ticket falls into the sale totals only.
        if (time23_59_59_999 != null && ticket.getRefundDate() != null && ticket.getRefundDate().isAfter(time23_59_59_999)) {
            // возврат после отчетного периода не учитывается
            ticketRefundStatus = TICKET_STATUS_NOT_REFUND;
            ticketRefundDate = "";
            ticketRefundPrice = BigDecimal.ZERO;
            ticketRefundPriceNominal = BigDecimal.ZERO;
        } else {
            // Only REFUND and REFUND_GATEWAY produce a refund code. Any other holder status gets
            // 0.
            if (ticket.getHolderStatus() == TicketObj.HolderStatus.REFUND || ticket.getHolderStatus() == TicketObj.HolderStatus.REFUND_GATEWAY) {
                // A period order keeps the plain holder status id. A refund-only order adds 1000,
                // so with a REFUND id of n the cell holds 1000 + n.
                ticketRefundStatus = (ticket.getHolderStatus().getId() + (salePeriodOrder ? 0 : TICKET_REFUND_STATUS_SOLD_NOT_IN_PERIOD_OFFSET));
            } else {
                ticketRefundStatus = TICKET_STATUS_NOT_REFUND;
            }
            // The refund date is still written for REFUND_GATEWAY tickets, although their amounts
            // below stay zero.
            ticketRefundDate = (ticket.getRefundDate() != null
                    ? DateFormats.zonedDateTimeFormatter.format(ticket.getRefundDate())
                    : "");
            // Only REFUND tickets return money: total price minus the service charge. For a total
            // of 1100 and a charge of 100, the refund is 1000.
            ticketRefundPrice = (ticket.getHolderStatus() == TicketObj.HolderStatus.REFUND
                    ? ticket.getTotalPrice().subtract(ticket.getCharge()) // без комиссии
                    : BigDecimal.ZERO);
            // The nominal refund is the ticket's base price, again only for REFUND tickets.
            ticketRefundPriceNominal = (ticket.getHolderStatus() == TicketObj.HolderStatus.REFUND
                    ? ticket.getPrice()
                    : BigDecimal.ZERO);
        }

        // заполнение
        final WrapRow row = sheet.createRow()
                // 0
                .createCell(order.getId(), EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 1
                .createCellString(gatewayOrderId, EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 2
                .createCell(ticket.getId(), EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 3
                .createCell(ae.getCityName(), EStyle.SMALL_NORMAL_242_CENTER_JUSTIFY)
                // 4
                .createCell("[" + order.getFrontend().getIdStr() + "]" + order.getFrontend().getName(), EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 5
                .createCell(gatewayStr, EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 6
                .createCell(ae.getVenueName(), EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 7
                .createCell(orderProcessingDate, EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 8
                .createCell(DateFormats.formatActionEventShowTime(ae.getShowTime()), EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 9
                .createCell(ae.getActionKind().getName(), EStyle.SMALL_NORMAL_242_CENTER_JUSTIFY)
                // 10
                .createCell(ae.getActionName(), EStyle.SMALL_NORMAL_242_CENTER_JUSTIFY)
                // 11
                .createCell(ticket.getPrice(), EStyle.SMALL_NORMAL_242_CENTER_CENTER_MONEY)
                // 12
                .createCell(ticket.getDiscount(), EStyle.SMALL_NORMAL_242_CENTER_CENTER_MONEY)
                // 13
                .createCell(ticket.getCharge(), EStyle.SMALL_NORMAL_242_CENTER_CENTER_MONEY)
                // 14
                .createCell(ticket.getTotalPrice(), EStyle.SMALL_NORMAL_242_CENTER_CENTER_MONEY)
                // 15
                .createCell(ticket.getDiscountReason(), EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 16
                .createCell(order.getAcquiring().getName(), EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 17
                .createCell(order.getPaymentBankId(), EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 18
                .createCell(order.getPaymentBankStatus(), EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 19
                .createCell(ticketRefundStatus, EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 20
                .createCell(ticketRefundDate, EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 21
                .createCell(ticketRefundPrice, EStyle.SMALL_NORMAL_242_CENTER_CENTER_MONEY)
                // 22
                .createCell(ticketRefundPriceNominal, EStyle.SMALL_NORMAL_242_CENTER_CENTER_MONEY)
                // 23
                .createCell(ticket.getSeatId(), EStyle.SMALL_NORMAL_242_CENTER_JUSTIFY);
        // Without a seat location, columns 24 to 26 still get three empty cells so the contact and
        // barcode columns keep their positions.
        if (seatLocation == null) { // 24-25-26 нет места
            row.createCell(EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                    .createCell(EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                    .createCell(EStyle.SMALL_NORMAL_242_CENTER_CENTER);
        } else { // 24-25-26 место
            row.createCell(seatLocation.getSector(), EStyle.SMALL_NORMAL_242_CENTER_JUSTIFY)
                    .createCell(seatLocation.getRow(), EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                    .createCell(seatLocation.getNumber(), EStyle.SMALL_NORMAL_242_CENTER_CENTER);
        }
        // 27
        row.createCell(order.getEmail(), EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 28
                .createCell(order.getPhone(), EStyle.SMALL_NORMAL_242_CENTER_CENTER)
                // 29
                .createCell(ticket.getBarcode(), EStyle.SMALL_NORMAL_242_CENTER_CENTER);
    }

    /**
     * Returns the first gateway order whose gateway equals the given one by equals, or null when
     * the order's list has no match.
     */
    @Nullable
    public GatewayOrderObj getGatewayOrder(@NotNull OrderObj order, @NotNull GatewayObj gateway) {
        for (GatewayOrderObj go : order.getGatewayOrderList()) {
            if (go.getGateway().equals(gateway)) {
                return go;
            }
        }
        return null;
    }

    @NotNull
    public Form24 generateData(@Nullable List<OrderObj> orderList, @Nullable List<OrderObj> refundedTicketOrderList) throws ValidationException {
        // A missing order list is rejected. A missing refund list is replaced by an empty one, so
        // fillSheet never receives null lists.
        if (orderList == null) {
            throw ValidationException.absent("Список заказов");
        }
        // Returns this so the call can be chained after the constructor.
        setData(new OrderLists(orderList, (refundedTicketOrderList != null ? refundedTicketOrderList : Collections.<OrderObj>emptyList())));
        return this;
    }

    /**
     * Holds the period's orders and the refund-only orders as given, keeping the references
     * without copying them.
     */
    public static class OrderLists {

        @NotNull
        private final List<OrderObj> orderList;
        @NotNull
        private final List<OrderObj> refundTicketOrderList;

        public OrderLists(@NotNull List<OrderObj> orderList, @NotNull List<OrderObj> refundTicketOrderList) {
            this.orderList = orderList;
            this.refundTicketOrderList = refundTicketOrderList;
        }

        @NotNull
        public List<OrderObj> getOrderList() {
            return orderList;
        }

        @NotNull
        public List<OrderObj> getRefundTicketOrderList() {
            return refundTicketOrderList;
        }

    }

}
