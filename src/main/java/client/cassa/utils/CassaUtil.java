/*
 * Stateless static helpers for the cash-desk client, covering ticket refund status, grouping of
 * tickets by price, legal owner and event, and Java serialization of orders. The readiness checks
 * read Pref and Env flags and show a dialog themselves when they fail, so callers only act on the
 * boolean. The grouping methods build fresh HashMaps and keep tickets in input order within each
 * list.
 */
package client.cassa.utils;

import client.cassa.Env;
import client.cassa.model.PaymentMethod;
import client.cassa.pos.kkt.shtrihm.FiscalRegShtrihM;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;

import server.protocol2.cassa.CassaActionEvent;
import server.protocol2.cassa.CassaOrder;
import server.protocol2.cassa.CassaTicket;
import server.protocol2.reporter.TicketObj;

public class CassaUtil {
    private CassaUtil() {
    }

    public static List<PaymentMethod> getPaymentMethodList() {
        // A new mutable list on each call, with CASH before POS.
        ArrayList<PaymentMethod> list = new ArrayList<>();
        list.add(PaymentMethod.CASH);
        list.add(PaymentMethod.POS);
        return list;
    }

    public static boolean isTicketReturned(@NotNull CassaTicket ticket) {
        // Resolves the ticket's status id to a HolderStatus and tests it with the overload below.
        return CassaUtil.isTicketReturned(CassaUtil.getHolderStatus(ticket));
    }

    public static boolean isTicketReturned(@NotNull TicketObj.HolderStatus holderStatus) {
        // Both refund variants count as returned; every other status does not.
        return holderStatus == TicketObj.HolderStatus.REFUND || holderStatus == TicketObj.HolderStatus.REFUND_GATEWAY;
    }

    public static TicketObj.HolderStatus getHolderStatus(@NotNull CassaTicket ticket) {
        return TicketObj.HolderStatus.getHolderStatus(ticket.getStatus().getId());
    }

    // Groups ticket ids by price (with or without service charge)
    public static Map<List<Long>, BigDecimal> getTicketIdListPriceMap(@NotNull List<CassaTicket> ticketList, boolean withCharge) {
        HashMap<BigDecimal, List<Long>> priceTicketIdListMap = new HashMap<BigDecimal, List<Long>>();
        for (CassaTicket ticket : ticketList) {
            // With withCharge false, the seat's service charge is subtracted, so a total of 550
            // with a charge of 50 is grouped under 500.
            BigDecimal refundPrice = withCharge ? ticket.getTotalSum() : ticket.getTotalSum().subtract(ticket.getSeat().getServiceCharge());
            // BigDecimal keys use equals, which compares scale, so 500.0 and 500.00 form separate
            // groups.
            List<Long> ticketIdList = priceTicketIdListMap.computeIfAbsent(refundPrice, k -> new ArrayList<>());
            ticketIdList.add(ticket.getId());
        }
        HashMap<List<Long>, BigDecimal> ticketIdListPriceMap = new HashMap<List<Long>, BigDecimal>();
        // Each price group becomes a list key: tickets 1 and 2 at 500 and ticket 3 at 300 give
        // {[1,2]=500, [3]=300}. Lists hash by content, so callers must not modify the key lists
        // afterwards.
        for (Map.Entry<BigDecimal, List<Long>> entry : priceTicketIdListMap.entrySet()) {
            ticketIdListPriceMap.put(entry.getValue(), entry.getKey());
        }
        return ticketIdListPriceMap;
    }

    public static boolean is32JVM() {
        // Only an os.arch ending in 'x86' counts, e.g. 'x86' is true and 'amd64' is false.
        return System.getProperty("os.arch").endsWith("x86");
    }

    public static void save(@NotNull CassaOrder order, @NotNull String filename) throws IOException {
        // Files.newOutputStream creates or truncates the file, replacing any order saved earlier
        // under that name.
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(Paths.get(filename)))) {
            out.writeObject(order);
            out.flush();
        }
    }

    @NotNull
    public static CassaOrder load(@NotNull InputStream input) throws IOException, ClassNotFoundException {
        // Closing the ObjectInputStream also closes the caller's stream; the cast throws
        // ClassCastException if the stream holds another type.
        try (ObjectInputStream in = new ObjectInputStream(input)) {
            return (CassaOrder) in.readObject();
        }
    }

    public static String read(@NotNull InputStream input, @NotNull String charsetName) throws IOException {
        // The whole stream is decoded with the named charset and then closed; an unknown charset
        // name throws UnsupportedEncodingException.
        try (InputStreamReader in = new InputStreamReader(input, charsetName)) {
            return IOUtils.toString(in);
        }
    }

    public static boolean isTerminalReady() {
        // Three-state preference: null shows a dialog and fails; true also requires Env.posReady;
        // false passes without checking the terminal.
        Boolean connectedTerminal = Pref.getConnectedTerminal();
        if (connectedTerminal == null) {
            GUICommons.showMessageDialog(null, "\u041d\u0435 \u0443\u043a\u0430\u0437\u0430\u043d \u0442\u0438\u043f \u0422\u0435\u0440\u043c\u0438\u043d\u0430\u043b\u0430 (\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u043d\u044b\u0439, \u0410\u0432\u0442\u043e\u043d\u043e\u043c\u043d\u044b\u0439)");
            return false;
        }
        if (connectedTerminal.booleanValue() && !Env.posReady) {
            GUICommons.showMessageDialog(null, "\u0422\u0435\u0440\u043c\u0438\u043d\u0430\u043b \u043d\u0435 \u0433\u043e\u0442\u043e\u0432 \u043a \u0440\u0430\u0431\u043e\u0442\u0435");
            return false;
        }
        return true;
    }

    public static boolean iskktReady() {
        // Same three-state logic as isTerminalReady, using the KKT preference and Env.kktReady.
        Boolean connectedKKT = Pref.getConnectedKKT();
        if (connectedKKT == null) {
            GUICommons.showMessageDialog(null, "\u041d\u0435 \u0443\u043a\u0430\u0437\u0430\u043d \u0442\u0438\u043f \u041a\u041a\u0422 (\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u043d\u0430\u044f, \u0410\u0432\u0442\u043e\u043d\u043e\u043c\u043d\u0430\u044f)");
            return false;
        }
        if (connectedKKT.booleanValue() && !Env.kktReady) {
            GUICommons.showMessageDialog(null, "\u041a\u041a\u0422 \u043d\u0435 \u0433\u043e\u0442\u043e\u0432\u0430 \u043a \u0440\u0430\u0431\u043e\u0442\u0435");
            return false;
        }
        return true;
    }

    @NotNull
    public static FiscalRegShtrihM.Tax getTax(int vatId) {
        // Ids 0 to 5 map to the Tax constants in this order; any other id, such as 6 or -1, throws
        // IllegalArgumentException.
        switch (vatId) {
            case 0: return FiscalRegShtrihM.Tax.NO_TAX;
            case 1: return FiscalRegShtrihM.Tax.TAX0;
            case 2: return FiscalRegShtrihM.Tax.TAX10;
            case 3: return FiscalRegShtrihM.Tax.TAX20;
            case 4: return FiscalRegShtrihM.Tax.TAX10110;
            case 5: return FiscalRegShtrihM.Tax.TAX20120;
        }
        throw new IllegalArgumentException("\u043d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 id \u0434\u043b\u044f \u041d\u0414\u0421");
    }

    public static Map<String, List<CassaTicket>> getLegalOwnerTicketMap(@NotNull List<CassaTicket> ticketList) {
        HashMap<String, List<CassaTicket>> result = new HashMap<String, List<CassaTicket>>();
        for (CassaTicket ticket : ticketList) {
            // Tickets with the same legal owner INN share one list in input order; a null INN
            // becomes its own key, since HashMap accepts null.
            String legalOwnerInn = ticket.getSeat().getAction().getLegalOwnerInn();
            List<CassaTicket> ownerTicketList = result.computeIfAbsent(legalOwnerInn, k -> new ArrayList<>());
            ownerTicketList.add(ticket);
        }
        return result;
    }

    public static Map<String, Map<CassaActionEvent, Map<BigDecimal, List<CassaTicket>>>> getOwnerEventPriceTicketMap(@NotNull List<CassaTicket> ticketList) {
        HashMap<String, Map<CassaActionEvent, Map<BigDecimal, List<CassaTicket>>>> result = new HashMap<String, Map<CassaActionEvent, Map<BigDecimal, List<CassaTicket>>>>();
        for (CassaTicket ticket : ticketList) {
            String legalOwnerInn = ticket.getSeat().getAction().getLegalOwnerInn();
            List<CassaActionEvent> eventList = ticket.getSeat().getAction().getActionEventList();
            // Each ticket's action must have exactly one event; otherwise the exception aborts the
            // grouping and the partly built map is discarded.
            if (eventList.size() != 1) {
                throw new IllegalStateException("\u0412 \u0431\u0438\u043b\u0435\u0442\u0435 \u043d\u0435 \u043e\u0434\u043d\u043e \u0441\u043e\u0431\u044b\u0442\u0438\u0435, size=" + eventList.size());
            }
            CassaActionEvent event = eventList.get(0);
            // Each nesting level is created on first use: owner INN, then event, then full total
            // price including service charge, then the ticket list.
            Map<CassaActionEvent, Map<BigDecimal, List<CassaTicket>>> eventPriceTicketMap = result.computeIfAbsent(legalOwnerInn, k -> new HashMap<>());
            Map<BigDecimal, List<CassaTicket>> priceTicketMap = eventPriceTicketMap.computeIfAbsent(event, k -> new HashMap<>());
            BigDecimal price = ticket.getTotalSum();
            List<CassaTicket> ownerTicketList = priceTicketMap.computeIfAbsent(price, k -> new ArrayList<>());
            ownerTicketList.add(ticket);
        }
        return result;
    }
}
