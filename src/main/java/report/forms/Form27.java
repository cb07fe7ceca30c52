/*
 * Builds a report of ticket sales and refunds, grouped by agent and then by frontend, and writes
 * it to a spreadsheet sheet. generateData uses splitOrders to sort sale orders and refund orders
 * into name-sorted maps keyed by agent and then frontend. It then totals ticket counts and sums
 * for each frontend, with the price adjusted by the charge and discount flags, and stores the
 * resulting AgentInfo list through setData. fillSheet takes such a list and writes a caption row,
 * one row per frontend, a formula subtotal row per agent and a grand total row.
 */
package report.forms;

import excel.enums.EStyle;
import excel.formulas.FormulaSubtotals;
import excel.wraps.WrapRow;
import excel.wraps.WrapSheet;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import report.enums.EForm;
import report.enums.EHeader;
import report.exceptions.ValidationException;
import report.models.Filter;
import report.utils.Comparators;
import report.utils.SortedMap;

import server.protocol2.reporter.OrderObj;
import server.protocol2.reporter.RAgent;
import server.protocol2.reporter.RFrontend;
import server.protocol2.reporter.TicketObj;

public final class Form27 extends AFormFilter<List<Form27.AgentInfo>> {

    public Form27(@Nullable String sign, @Nullable Filter filter, @Nullable ZoneId zoneId,
                  @Nullable Boolean charge, @Nullable Boolean discount) throws ValidationException {
        super(EForm.FORM_27, null, sign, filter, zoneId, charge, discount);
    }

    @Override
    protected void fillHeader() {
        // The charge and discount flags are added after the base header entries, since they change
        // how the sums below are computed.
        super.fillHeader();
        getHeader()
                .add(EHeader.CHARGE, isCharge())
                .add(EHeader.DISCOUNT, isDiscount());
    }

    @Override
    protected void fillSheet(@NotNull WrapSheet sheet, @NotNull List<AgentInfo> agentInfoList) {
        // With no agents, nothing is written at all, not even the caption row.
        if (agentInfoList.isEmpty()) {
            return;
        }

        sheet.createRow()
                .setHeightInPoints(47.25f)
                .createCell("Агент", EStyle.NORMAL_JUSTIFY_TOP)
                .createCell("FID", EStyle.NORMAL_JUSTIFY_TOP)
                .createCell("Кол-во проданных билетов", EStyle.NORMAL_JUSTIFY_TOP)
                .createCell("Сумма проданных билетов", EStyle.NORMAL_JUSTIFY_TOP)
                .createCell("Количество возвращенных билетов", EStyle.NORMAL_JUSTIFY_TOP)
                .createCell("Сумма возвращенных билетов", EStyle.NORMAL_JUSTIFY_TOP)
                .createCell("Кол-во билетов (проданные минус возвращенные)", EStyle.NORMAL_JUSTIFY_TOP)
                .createCell("Сумма (проданные минус возвращенные)", EStyle.NORMAL_JUSTIFY_TOP);

        // Both subtotal helpers are built with 'C' and 6, which matches the six numeric columns C
        // to H written for each frontend row.
        FormulaSubtotals formulaSubtotalsAgent = new FormulaSubtotals('C', 6);
        FormulaSubtotals formulaSubtotalsAgents = new FormulaSubtotals('C', 6);
        // The start of the grand total is fixed once here, at the first data row after the
        // caption, so its range covers every agent block.
        formulaSubtotalsAgents.setRowStart(sheet.getRowCurrentIndex());

        for (AgentInfo agentInfo : agentInfoList) {

            // This remembers the first row of the agent's block so that column A can be merged
            // over the whole block later.
            sheet.setRowRememberIndex();
            formulaSubtotalsAgent.reset();
            formulaSubtotalsAgent.setRowStart(sheet.getRowCurrentIndex());

            for (FrontendInfo frontendInfo : agentInfo.frontendInfoList) {
                sheet.createRow()
                        .createCell(agentInfo.name, EStyle.BOLD_242_LEFT_TOP)
                        .createCell(frontendInfo.name, EStyle.NORMAL_242)
                        .createCell(frontendInfo.countTicketSold, EStyle.NORMAL_242)
                        .createCell(frontendInfo.sumTicketSold, EStyle.NORMAL_242)
                        .createCell(frontendInfo.countTicketRefund, EStyle.NORMAL_242)
                        .createCell(frontendInfo.sumTicketRefund, EStyle.NORMAL_242)
                        .createCell(frontendInfo.countTicketTotal, EStyle.NORMAL_242)
                        .createCell(frontendInfo.getSumTicketTotal(), EStyle.NORMAL_242_MONEY);
            }

            // The current index already points past the last created row, so the last frontend row
            // is one less.
            formulaSubtotalsAgent.setRowEnd(sheet.getRowCurrentIndex() - 1);

            // The merge is skipped for a single-row block; for example, frontend rows 5 to 7 give
            // a remembered 5, a current 8 and a merge of rows 5 to 7.
            if (sheet.getRowRememberIndex() != sheet.getRowCurrentIndex() - 1) {
                sheet.addMergedRegion(
                        sheet.getRowRememberIndex(), sheet.getRowCurrentIndex() - 1, 0, 0
                );
            }

            WrapRow row = sheet.createRow()
                    .createCell("Итого", EStyle.BOLD_216)
                    .createCell(EStyle.BOLD_216);

            // Even indices fall on count columns (C, E, G) and get the plain style, while odd
            // indices fall on sum columns (D, F, H) and get the money style.
            for (int i = 0; i < 6; i++) {
                row.createCell(formulaSubtotalsAgent.nextFormula(), (i & 1) == 0 ? EStyle.BOLD_216 : EStyle.BOLD_216_MONEY);
            }

            // Advancing the index once more leaves an empty row after each agent's subtotal row.
            sheet.incRowCurrentIndex();
        }

        // Minus two steps back over the empty row to the last agent's subtotal row; for a subtotal
        // at row 20, the current index is 22 and the range ends at 20.
        formulaSubtotalsAgents.setRowEnd(sheet.getRowCurrentIndex() - 2);
        WrapRow row = sheet.createRow()
                .createCell("Итого по всем агентам", EStyle.BOLD_191)
                .createCell(EStyle.BOLD_191);

        for (int i = 0; i < 6; i++) {
            row.createCell(formulaSubtotalsAgents.nextFormula(), (i & 1) == 0 ? EStyle.BOLD_216 : EStyle.BOLD_216_MONEY);
        }

        // The two text columns are autosized, and the numeric columns get fixed widths.
        sheet.autoSizeColumn(0);
        sheet.autoSizeColumn(1);
        sheet.setColumnWidth(2, 2300);
        sheet.setColumnWidth(3, 5500);
        sheet.setColumnWidth(4, 2800);
        sheet.setColumnWidth(5, 5500);
        sheet.setColumnWidth(6, 4000);
        sheet.setColumnWidth(7, 5500);
    }

    @NotNull
    public Form27 generateData(@Nullable List<OrderObj> orderList,
                               @Nullable List<OrderObj> refundTicketOrderList) throws ValidationException {
        // Only the sales list is required; a null or empty refund list simply yields zero refunds.
        if (orderList == null) {
            throw ValidationException.absent("Список заказов");
        }

        SortedMap<RAgent, SortedMap<RFrontend, OrderInfo>> agentMap;

        {
            agentMap = new SortedMap<>(Comparators.AGENT_BY_NAME);
            // Sales are split first, and refunds are merged into the same map, so a frontend that
            // has only refunds still gets an entry with an empty sales list.
            splitOrders(false, orderList, agentMap);

            ZonedDateTime periodFrom = null;

            if (refundTicketOrderList != null && !refundTicketOrderList.isEmpty()) {
                splitOrders(true, refundTicketOrderList, agentMap);

                // Supplying refund orders requires the filter to carry a period, otherwise an
                // IllegalStateException is thrown.
                if (getFilter().getPeriod() == null)
                    throw new IllegalStateException();

                periodFrom = ZonedDateTime.of(getFilter().getPeriod().getFrom(), getZoneId());
            }
        }

        List<AgentInfo> result = new ArrayList<>();

        // entrySorted walks agents by name and then each agent's frontends by name, which fixes
        // the row order on the sheet.
        for (Map.Entry<RAgent, SortedMap<RFrontend, OrderInfo>> agentEntry : agentMap.entrySorted()) {
            List<FrontendInfo> frontendInfoList = new ArrayList<>();

            for (Map.Entry<RFrontend, OrderInfo> frontendEntry : agentEntry.getValue().entrySorted()) {
                int countTicketSold = 0;
                int countTicketRefund = 0;
                BigDecimal sumTicketSold = BigDecimal.ZERO;
                BigDecimal sumTicketRefund = BigDecimal.ZERO;

                for (OrderObj order : frontendEntry.getValue().orderList) {
                    for (TicketObj ticket : order.getTicketList()) {
                        // Every ticket of a sale order counts as sold, whatever its status.
                        countTicketSold++;

                        BigDecimal ticketSum;

                        // With price 1000, discount 100 and charge 50, the result is the total
                        // price when both flags are set, 900 with discount only, 1050 with charge
                        // only and 1000 with neither.
                        if (isDiscount() && isCharge()) {
                            ticketSum = ticket.getTotalPrice();
                        } else if (isDiscount()) {
                            ticketSum = ticket.getPrice().subtract(ticket.getDiscount());
                        } else if (isCharge()) {
                            ticketSum = ticket.getPrice().add(ticket.getCharge());
                        } else {
                            ticketSum = ticket.getPrice();
                        }

                        sumTicketSold = sumTicketSold.add(ticketSum);
                    }
                }

                for (OrderObj order : frontendEntry.getValue().refundTicketOrderList) {
                    for (TicketObj ticket : order.getTicketList()) {
                        // Only tickets with REFUND holder status are counted. The refunded sum
                        // never includes the charge, so with charge only, the example above
                        // refunds 1000 against a sale of 1050.
                        if (ticket.getHolderStatus() == TicketObj.HolderStatus.REFUND) {
                            countTicketRefund++;
                            sumTicketRefund = sumTicketRefund.add(
                                    isDiscount() ? ticket.getPrice().subtract(ticket.getDiscount()) : ticket.getPrice()
                            );
                        }
                    }
                }

                frontendInfoList.add(new FrontendInfo(
                        frontendEntry.getKey().getName(),
                        countTicketSold,
                        countTicketRefund,
                        sumTicketSold,
                        sumTicketRefund
                ));
            }

            result.add(new AgentInfo(
                    agentEntry.getKey().getName(),
                    frontendInfoList
            ));
        }

        setData(result);

        return this;
    }

    /**
     * Orders are appended without de-duplication, so an order listed twice is counted twice; agent
     * and frontend buckets are created on first use.
     */
    private static void splitOrders(boolean refundTicketOrders,
                                    @NotNull List<OrderObj> orderList,
                                    SortedMap<RAgent, SortedMap<RFrontend, OrderInfo>> agentMap) {
        for (OrderObj order : orderList) {
            SortedMap<RFrontend, OrderInfo> frontendMap = agentMap.get(order.getAgent());

            if (frontendMap == null) {
                agentMap.put(order.getAgent(), frontendMap = new SortedMap<>(Comparators.FRONTEND_BY_NAME));
            }

            OrderInfo orderInfo = frontendMap.computeIfAbsent(order.getFrontend(), k -> new OrderInfo());

            if (refundTicketOrders) {
                orderInfo.refundTicketOrderList.add(order);
            } else {
                orderInfo.orderList.add(order);
            }
        }
    }

    /**
     * One entry per agent, holding its frontend rows in name order, as written in the sheet's
     * agent block.
     */
    protected final static class AgentInfo {
        @NotNull
        private final String name;
        @NotNull
        private final List<FrontendInfo> frontendInfoList;

        private AgentInfo(@NotNull String name,
                          @NotNull List<FrontendInfo> frontendInfoList) {
            this.name = name;
            this.frontendInfoList = frontendInfoList;
        }
    }

    private static final class FrontendInfo {
        @NotNull
        private final String name;
        private final int countTicketSold;
        private final int countTicketRefund;
        private final int countTicketTotal;
        @NotNull
        private final BigDecimal sumTicketSold;
        @NotNull
        private final BigDecimal sumTicketRefund;

        private FrontendInfo(@NotNull String name,
                             int countTicketSold,
                             int countTicketRefund,
                             @NotNull BigDecimal sumTicketSold,
                             @NotNull BigDecimal sumTicketRefund) {
            this.name = name;
            this.countTicketSold = countTicketSold;
            this.countTicketRefund = countTicketRefund;
            // The net count is fixed at construction and can be negative, for example 3 sold and 5
            // refunded gives -2.
            this.countTicketTotal = countTicketSold - countTicketRefund;
            this.sumTicketSold = sumTicketSold;
            this.sumTicketRefund = sumTicketRefund;
        }

        @NotNull
        public BigDecimal getSumTicketTotal() {
            // The net sum is recomputed on every call from the two stored sums.
            return sumTicketSold.subtract(sumTicketRefund);
        }
    }

    /**
     * Bucket for one agent and frontend pair, keeping sale orders and refund orders apart until
     * they are totalled.
     */
    private static final class OrderInfo {
        @NotNull
        private final List<OrderObj> orderList;
        @NotNull
        private final List<OrderObj> refundTicketOrderList;

        private OrderInfo() {
            this.orderList = new ArrayList<>();
            this.refundTicketOrderList = new ArrayList<>();
        }
    }
}
