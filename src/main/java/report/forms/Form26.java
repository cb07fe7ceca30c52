/*
 * Builds a spreadsheet report with one row per ticket, taken from two order lists: orders sold in
 * the report period, and earlier orders whose tickets were refunded. generateData stores both
 * lists in an OrderLists holder. fillSheet receives that holder and writes a 26-column header row,
 * the ticket rows, one blank row and a totals row. fillRow decides for each ticket whether its
 * refund columns are filled, by comparing the refund date with the end of the filter's period. The
 * sale-count column holds 1 for sale-list rows and 0 for refund-list rows, and the totals row sums
 * price and total only where that column is 1.
 */
package report.forms;

import excel.enums.EStyle;
import excel.formulas.FormulaSubtotalIf;
import excel.formulas.FormulaSubtotals;
import excel.formulas.FormulaSumIf;
import excel.formulas.Formulas;
import excel.interfaces.IFormula;
import excel.wraps.WrapRow;
import excel.wraps.WrapSheet;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.PrintOrientation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import report.enums.EForm;
import report.enums.EHeader;
import report.exceptions.ValidationException;
import report.models.ExcelPeriod;
import report.models.Filter;
import report.utils.DateFormats;

import server.protocol2.common.PaymentMethodObj;
import server.protocol2.reporter.OrderObj;
import server.protocol2.reporter.TicketObj;

/**
 * The type argument OrderLists is the data object that fillSheet receives.
 */
public final class Form26 extends AFormFilter<Form26.OrderLists> {

    /**
     * Assigned in the constructor only after the null check, so it is non-null once construction
     * succeeds; fillSheet reads the filter through getFilter() rather than this field.
     */
    @NotNull private Filter filter;

    public Form26(@Nullable String sign, @Nullable Filter filter, @Nullable ZoneId zoneId)
            throws ValidationException {
        super(EForm.FORM_26, null, sign, filter, zoneId, true, true);

        // The super call has to come first, so a null filter is rejected only after it has run;
        // the validation error names the missing filter.
        if (filter == null) {
            throw ValidationException.absent("Фильтр");
        }
        this.filter = filter;
    }

    /**
     * Keeps the base header entries except the nine removed below, so any entry the base class
     * adds still appears here unless it is also removed.
     */
    @Override protected void fillHeader() {
        super.fillHeader();
        getHeader().remove(EHeader.ACTION_EVENT);
        getHeader().remove(EHeader.AGENT);
        getHeader().remove(EHeader.FRONTEND);
        getHeader().remove(EHeader.SYSTEM);
        getHeader().remove(EHeader.GATEWAY);
        getHeader().remove(EHeader.FULL_REPORT);
        getHeader().remove(EHeader.ALL_STATUSES);
        getHeader().remove(EHeader.ORGANIZER);
        getHeader().remove(EHeader.ACTION);
    }

    @Override
    protected void fillSheet(@NotNull WrapSheet sheet, @NotNull OrderLists orderLists) {
        List<OrderObj> orderList = orderLists.getOrderList();
        List<OrderObj> refundTicketOrderList = orderLists.getRefundTicketOrderList();

        // With nothing to list, the sheet stays empty: neither the header row nor the totals row
        // is written.
        if (orderList.isEmpty() && refundTicketOrderList.isEmpty()) {
            return;
        }

        // This column order fixes the letters the formulas below rely on: N is price, R total, T
        // and U the refund sums, V the sale count and W the refund count. fillRow and the totals
        // row must keep the same 26-column order.
        sheet.createRow().setHeightInPoints(47.25F)
                .createCell("Касса", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Номер заказа", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Номер билета", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Дата продажи", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Место проведения", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Представление", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Начало сеанса", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Ценовая категория", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Тариф", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Сектор", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Ряд", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Место",EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Способ оплаты", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Цена", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Скидка", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Причина скидки", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Сервисный сбор", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Итого", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Дата возврата", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Сумма возврата", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Сумма возврата по номиналу", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Кол-во продаж", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Кол-во возвратов", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Принципал", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("ИНН Принципала", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP)
                .createCell("Штрихкод", EStyle.CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP);

        // Sums columns N and R only over rows whose column V equals 1, which are the rows from
        // orderList, so refunded earlier orders add nothing to the price and total sums. The two
        // nextFormula calls in the totals row place these under N and then R, in the order the
        // columns are given here.
        Formulas formulaSubtotalIfs = Formulas.createSubtotalIfBundle(
                'V',
                new String[]{"1"},
                FormulaSubtotalIf.Function.SUM,
                'N',
                'R'
        );
        // Plain subtotals for the two refund sums and the two count columns; the four nextFormula
        // calls in the totals row place them under T, U, V and W, in that order.
        FormulaSubtotals formulaSubtotals = new FormulaSubtotals('T', 'U', 'V', 'W');
        // Both formula ranges start at the current row, which is the first ticket row right after
        // the header.
        formulaSubtotals.setRowStart(sheet.getRowCurrentIndex());
        formulaSubtotalIfs.setRowStart(sheet.getRowCurrentIndex());

        // End of the filter period in the report zone, or null when the filter has no period. A
        // null value makes every refunded sale-list ticket count as refunded within the period.
        ZonedDateTime reportPeriodEnd;
        ExcelPeriod period = getFilter().getPeriod();
        if (period != null) {
            reportPeriodEnd = ZonedDateTime.of(period.getTo(), getZoneId());
        } else {
            reportPeriodEnd = null;
        }

        // Every ticket of every sale-list order gets a row, whatever its status. The row is
        // flagged as a sale, and its refund is checked against the period end.
        for (OrderObj order : orderList) {
            for (TicketObj ticket : order.getTicketList()) {
                fillRow(sheet.createRow(), order, ticket, true, reportPeriodEnd);
            }
        }
        // Refund-list orders are kept only when dated strictly before the first element of
        // orderList. Orders on or after that date are skipped. With no sale orders all are kept.
        OrderObj firstOrderOfPerioid = orderList.isEmpty() ? null : orderList.get(0);
        for (OrderObj refundTicketOrder : refundTicketOrderList) {

            if (firstOrderOfPerioid != null && !refundTicketOrder.getDate().isBefore(firstOrderOfPerioid.getDate())) {
                continue;
            }

            for (TicketObj ticket : refundTicketOrder.getTicketList()) {
                // Only refunded tickets of the earlier orders are listed. The null period end
                // makes fillRow fill their refund columns unconditionally, and the false flag puts
                // 0 in the sale-count column, which keeps these rows out of the N and R sums.
                if (ticket.getHolderStatus() != TicketObj.HolderStatus.REFUND) {
                    continue;
                }
                fillRow(sheet.createRow(), refundTicketOrder, ticket, false, null);
            }
        }
        // The current index now points past the last ticket row, so minus one is that last row;
        // both formulas then cover exactly the ticket rows.
        formulaSubtotals.setRowEnd(sheet.getRowCurrentIndex() - 1);
        formulaSubtotalIfs.setRowEnd(sheet.getRowCurrentIndex() - 1);

        // Leaves one blank row between the ticket rows and the totals row.
        sheet.incRowCurrentIndex();
        WrapRow row = sheet.createRow()
                .createCell("Итого", EStyle.SMALL_BOLD_216);
        // Twelve empty cells fill B through M, so the first sum-if formula lands under N (price).
        for (int i = 0; i < 12; i++) {
            row.createCell(EStyle.SMALL_BOLD_216);
        }
        row.createCell(formulaSubtotalIfs.nextFormula(), EStyle.SMALL_BOLD_216_MONEY);
        // Three empty cells for O, P and Q put the second sum-if formula under R (total).
        for (int i = 0; i < 3; i ++) {
            row.createCell(EStyle.SMALL_BOLD_216);
        }
        row
                .createCell(formulaSubtotalIfs.nextFormula(), EStyle.SMALL_BOLD_216_MONEY) // total
                .createCell(EStyle.SMALL_BOLD_216) // refund date
                .createCell(formulaSubtotals.nextFormula(), EStyle.SMALL_BOLD_216_MONEY)  // refund sum
                .createCell(formulaSubtotals.nextFormula(), EStyle.SMALL_BOLD_216_MONEY)  // refund sum by nominal
                .createCell(formulaSubtotals.nextFormula(), EStyle.SMALL_BOLD_216)        // count sales
                .createCell(formulaSubtotals.nextFormula(), EStyle.SMALL_BOLD_216)        // count refunds
                .createCell(EStyle.SMALL_BOLD_216)                                               // principal
                .createCell(EStyle.SMALL_BOLD_216)                                               // principal inn
                .createCell(EStyle.SMALL_BOLD_216);                                              // barcode

        // Widths in pixels for all 26 columns, A through Z, by zero-based index, matching the
        // header order.
        sheet.setColumnPixel(0, 54);
        sheet.setColumnPixel(1, 54);
        sheet.setColumnPixel(2, 54);
        sheet.setColumnPixel(3, 110);
        sheet.setColumnPixel(4, 148);
        sheet.setColumnPixel(5, 148);
        sheet.setColumnPixel(6, 108);
        sheet.setColumnPixel(7, 108);
        sheet.setColumnPixel(8, 108);
        sheet.setColumnPixel(9, 54);
        sheet.setColumnPixel(10, 54);
        sheet.setColumnPixel(11, 54);
        sheet.setColumnPixel(12, 145);
        sheet.setColumnPixel(13, 54);
        sheet.setColumnPixel(14, 54);
        sheet.setColumnPixel(15, 108);
        sheet.setColumnPixel(16, 54);
        sheet.setColumnPixel(17, 54);
        sheet.setColumnPixel(18, 110);
        sheet.setColumnPixel(19, 54);
        sheet.setColumnPixel(20, 54);
        sheet.setColumnPixel(21, 54);
        sheet.setColumnPixel(22, 54);
        sheet.setColumnPixel(23, 110);
        sheet.setColumnPixel(24, 64);
        sheet.setColumnPixel(25, 74);

        sheet.setOrientation(PrintOrientation.LANDSCAPE);
    }

    /**
     * Writes one ticket's 26 cells in header order. salePeroidOrder marks rows that come from
     * orderList, and reportPeriodEnd limits which refunds are shown as refunds.
     */
    private void fillRow(@NotNull WrapRow row, @NotNull OrderObj order, @NotNull TicketObj ticket,
                         boolean salePeroidOrder, @Nullable ZonedDateTime reportPeriodEnd) {
        // When an order's payment method equals the unknown marker, the acquiring's name is shown
        // instead.
        String paymentMethodName = order.getPaymentMethod().equals(PaymentMethodObj.getUnknown())
                ? order.getAcquiring().getName()
                : order.getPaymentMethod().getName();


        // True when there is no period end, or when the refund date exists and is not after the
        // period end. Example: a period ending late on its last day and a refund made the next
        // morning gives false, so that row shows an empty refund date, empty refund sums and a
        // refund count of 0, even though the ticket status is REFUND.
        boolean salePeriodRefund = reportPeriodEnd == null
                || ticket.getRefundDate() != null && !ticket.getRefundDate().isAfter(reportPeriodEnd);

        String refundDateStr;
        if (ticket.getHolderStatus() != TicketObj.HolderStatus.REFUND || !salePeriodRefund) {
            refundDateStr = "";
        } else {
            // Reached only for a REFUND ticket that counts as refunded. With a null period end,
            // the check above does not require a refund date, so a missing date fails here instead
            // of being formatted.
            if (ticket.getRefundDate() == null) {
                throw new IllegalStateException();
            }
            refundDateStr = ticket.getRefundDate().format(DateFormats.zonedDateTimeFormatter);
        }

        // The cashier column always holds the same fixed label. Sector, row and seat cells are
        // empty when the ticket has no seat location. The refund sum is the total price minus the
        // service charge, so a total of 1100 with a charge of 100 gives 1000, while the nominal
        // refund is the plain price. Empty strings in the money and count cells keep non-refunded
        // rows out of the T and U subtotals.
        row
                .createCell("BIL24", EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Касса
                .createCell(ticket.getOrderId(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Номер заказа
                .createCell(ticket.getId(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Номер билета
                .createCell(order.getDate().format(DateFormats.zonedDateTimeFormatter), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Дата продажи
                .createCell(ticket.getActionEvent().getVenueName(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_LEFT_CENTER) // Место проведения
                .createCell(ticket.getActionEvent().getActionName(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_LEFT_CENTER) // Представление
                .createCell(DateFormats.formatActionEventShowTime(ticket.getActionEvent().getShowTime()), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Начало сеанса
                .createCell(ticket.getCategory(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_LEFT_CENTER) // Ценовая категория
                .createCell(ticket.getTariff(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Тариф
                .createCell(ticket.getSeatLocation() == null ? "" : ticket.getSeatLocation().getSector(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Сектор
                .createCell(ticket.getSeatLocation() == null ? "" : ticket.getSeatLocation().getRow(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Ряд
                .createCell(ticket.getSeatLocation() == null ? "" : ticket.getSeatLocation().getNumber(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Место
                .createCell(paymentMethodName, EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Способ оплаты
                .createCell(ticket.getPrice(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER_MONEY) // Цена
                .createCell(ticket.getDiscount(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER_MONEY) // Скидка
                .createCell(ticket.getDiscountReason(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Причина скидки
                .createCell(ticket.getCharge(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER_MONEY) // Сервисный сбор
                .createCell(ticket.getTotalPrice(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER_MONEY) // Итого
                .createCell(refundDateStr, EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Дата возврата
                .createCell(ticket.getHolderStatus() == TicketObj.HolderStatus.REFUND && salePeriodRefund ? ticket.getTotalPrice().subtract(ticket.getCharge()) : "", EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER_MONEY) // Сумма возврата
                .createCell(ticket.getHolderStatus() == TicketObj.HolderStatus.REFUND && salePeriodRefund ? ticket.getPrice() : "", EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER_MONEY) // Сумма возврата по номиналу
                .createCell(salePeroidOrder ? 1 : 0, EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Кол-во продаж
                .createCell(ticket.getHolderStatus() == TicketObj.HolderStatus.REFUND && salePeriodRefund ? 1 : 0, EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Кол-во возвратов
                .createCell(ticket.getActionEvent().getActionLegalOwner(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // Принципал
                .createCell(ticket.getActionEvent().getActionLegalOwnerInn(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER) // ИНН Принципала
                .createCell(ticket.getBarcode(), EStyle.CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER); // Штрихкод
    }

    /**
     * Builds a sum-if formula from the given condition column, filter value and sum column,
     * limited to the rows from rowStart to rowEnd.
     */
    @SuppressWarnings("SameParameterValue")
    @NotNull
    private IFormula createFormulaSumIf(char conditionColumn, @NotNull String cellValueFilter, char sumColumn,
                                        int rowStart, int rowEnd) {
        FormulaSumIf formulaSumIf = new FormulaSumIf(conditionColumn, cellValueFilter, sumColumn);
        formulaSumIf.setRowStart(rowStart);
        formulaSumIf.setRowEnd(rowEnd);
        return formulaSumIf;
    }

    /**
     * Rejects a null order list with a validation error. A null refund list becomes an empty
     * immutable list, so fillSheet can iterate over it without a null check. Returns this so calls
     * can be chained.
     */
    @NotNull
    public Form26 generateData(@Nullable List<OrderObj> orderList,
                               @Nullable List<OrderObj> refundTicketOrderList) throws ValidationException {
        if (orderList == null) {
            throw ValidationException.absent("Список заказов");
        }
        setData(new OrderLists(
                orderList,
                refundTicketOrderList == null ? Collections.emptyList() : refundTicketOrderList
        ));

        return this;
    }

    /**
     * Holds the two lists as given, without copying. fillSheet uses the sale list for ticket rows
     * and for the first sale order's date, and uses the refund list for refunds from earlier
     * orders.
     */
    public static class OrderLists {

        @NotNull private final List<OrderObj> orderList;
        @NotNull private final List<OrderObj> refundTicketOrderList;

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
