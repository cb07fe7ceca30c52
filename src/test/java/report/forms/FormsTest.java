/*
 * Renders Form24, Form26 and Form27 over the March orders and refunds from ReportData, reads the
 * written workbook back with POI, and checks cells, header lines and total-row formulas at
 * positions counted from each table's header row. Total cells combine SUBTOTAL over OFFSET with a
 * SUMPRODUCT array constant, so only visible rows whose status column matches the listed codes are
 * counted. Where POI can evaluate a total, the test compares the evaluated value; otherwise it
 * compares the formula text. The last test covers the exceptions thrown for missing orders,
 * missing refunds and a missing period.
 */
package report.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static report.forms.ReportData.MARCH;
import static report.forms.ReportData.ZONE;
import static report.forms.ReportData.column;
import static report.forms.ReportData.orders;
import static report.forms.ReportData.refunds;
import static report.forms.ReportData.rowOf;
import static report.forms.ReportData.write;

import excel.formulas.FormulaSubtotalIf;

import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

import report.exceptions.ValidationException;

class FormsTest {

    @Test
    void form24ListsTicketsWithRefundStatusesAndSubtotalFormulas() throws Exception {
        final Sheet sheet = write(new Form24(null, MARCH, ZONE).generateData(orders(), refunds()));
        // Data rows start right after the header, which is found by its text so header changes do
        // not shift the checks.
        final int head = rowOf(sheet, "ID\nзаказа\nBIL24");
        // order 102 is in both lists and written once; ticket 5 of February comes last
        assertEquals("1.0,2.0,3.0,4.0,5.0", column(sheet, head + 1, head + 5, 2));
        // ticket 4, refunded after the period, counts as not refunded
        assertEquals("0.0,0.0,3.0,0.0,1003.0", column(sheet, head + 1, head + 5, 19));
        // Refund dates appear only for tickets 3 and 5; ticket 4's April refund is left blank.
        assertEquals(",,12.03.2024 10:00:00,,03.03.2024 13:00:00", column(sheet, head + 1, head + 5, 20));
        // Column 21 holds the price of a ticket refunded in March: 2000 for ticket 3 and 1200 for
        // ticket 5, without their charges of 200 and 120.
        assertEquals("0.0,0.0,2000.0,0.0,1200.0", column(sheet, head + 1, head + 5, 21));
        // POI cannot evaluate SUMPRODUCT over SUBTOTAL(OFFSET), so the texts and ranges are checked
        final Row total = sheet.getRow(head + 7);
        // OFFSET from row 1 by ROW(n) lands one row lower. With head at 5, ROW($6:$10) reaches
        // sheet rows 7 to 11, matching the status range $T$7:$T$11, which are POI rows 6 to 10.
        final String rows = ",OFFSET($%c$1,ROW($" + (head + 1) + ":$" + (head + 5) + "),0))*($T$" + (head + 2)
                + ":$T$" + (head + 6);
        assertEquals("Итого", total.getCell(0).toString());
        // SUBTOTAL function 3 counts non-empty cells and 9 sums; the constant {0,3,4} picks which
        // column-19 codes take part in the sales totals.
        assertEquals(String.format("SUMPRODUCT(SUBTOTAL(3" + rows + "={0,3,4}))", 'C'), total.getCell(2).getCellFormula());
        assertEquals(String.format("SUMPRODUCT(SUBTOTAL(9" + rows + "={0,3,4}))", 'O'), total.getCell(14).getCellFormula());
        // The refund totals take codes 3 and 1003, the codes that column 19 shows for tickets 3
        // and 5.
        assertEquals(String.format("SUMPRODUCT(SUBTOTAL(3" + rows + "={3,1003}))", 'T'), total.getCell(19).getCellFormula());
        assertEquals(String.format("SUMPRODUCT(SUBTOTAL(9" + rows + "={3,1003}))", 'W'), total.getCell(22).getCellFormula());
        // a text filter value goes in quotes
        assertTrue(new FormulaSubtotalIf(FormulaSubtotalIf.Function.SUM, 'C', 'B', "JB", "7").getFormula().endsWith("={\"JB\",7}))"));
    }

    @Test
    void form26CountsSalesAndRefundsInPeriod() throws Exception {
        final Sheet sheet = write(new Form26(null, MARCH, ZONE).generateData(orders(), refunds()));
        // the filter's other lines are taken out of the header
        assertEquals(1, rowOf(sheet, "Период: 01.03.2024 00:00:00 - 31.03.2024 23:59:59 (Europe/Moscow)"));
        // Row 1 holds only the period, and row 2 does not exist.
        assertNull(sheet.getRow(2));
        final int head = rowOf(sheet, "Касса");
        // Only the two tickets refunded in March have an amount here: 2000 and 1200.
        assertEquals(",,2000.0,,1200.0", column(sheet, head + 1, head + 5, 19));
        // The fifth row is the ticket sold in February, so it is not counted as a March sale.
        assertEquals("1.0,1.0,1.0,1.0,0.0", column(sheet, head + 1, head + 5, 21));
        assertEquals("0.0,0.0,1.0,0.0,1.0", column(sheet, head + 1, head + 5, 22));
        final Row total = sheet.getRow(head + 7);
        assertEquals("SUMPRODUCT(SUBTOTAL(9,OFFSET($N$1,ROW($" + (head + 1) + ":$" + (head + 5) + "),0))*($V$"
                + (head + 2) + ":$V$" + (head + 6) + "={1}))", total.getCell(13).getCellFormula());
        // The column-19 total is a plain SUBTOTAL over the data rows, which POI can evaluate.
        assertEquals("SUBTOTAL(9,T" + (head + 2) + ":T" + (head + 6) + ")", total.getCell(19).getCellFormula());
        final FormulaEvaluator evaluator = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
        final double[] totals = new double[4];
        for (int i = 0; i < 4; i++) totals[i] = evaluator.evaluate(total.getCell(19 + i)).getNumberValue();
        // 3200 = 2000 + 1200 in the first two total columns, then 4 March sales and 2 March
        // refunds.
        assertEquals("[3200.0, 3200.0, 4.0, 2.0]", Arrays.toString(totals));
        // with no sale orders, the refunds are still listed
        final Sheet refundsOnly = write(new Form26(null, MARCH, ZONE).generateData(List.of(), refunds()));
        final int refundsHead = rowOf(refundsOnly, "Касса");
        // With no sale orders the rows follow the refund list: ticket 5, then ticket 3.
        assertEquals("5.0,3.0", column(refundsOnly, refundsHead + 1, refundsHead + 2, 2));
    }

    @Test
    void form27SumsPerAgentAndOverAll() throws Exception {
        final Sheet sheet = write(new Form27(null, MARCH, ZONE, true, false).generateData(orders(), refunds()));
        // The settings line for the discount comes right after the one for the charge, and they
        // match the true and false flags passed to Form27.
        assertEquals(rowOf(sheet, "С сервисным сбором: да") + 1, rowOf(sheet, "С учетом скидки: нет"));
        final int head = rowOf(sheet, "Агент");
        // agents by name; sums with the charge and without the discount
        assertEquals("Альфа,Сайт,1.0,2200.0,2.0,3200.0,-1.0,-1000.0", String.join(",", cells(sheet.getRow(head + 1), 0, 7)));
        assertEquals("Бета,Касса,3.0,3630.0,0.0,0.0,3.0,3630.0", String.join(",", cells(sheet.getRow(head + 4), 0, 7)));
        final Row total = sheet.getRow(head + 7);
        assertEquals("Итого по всем агентам", total.getCell(0).toString());
        assertEquals("SUBTOTAL(9,C" + (head + 2) + ":C" + (head + 6) + ")", total.getCell(2).getCellFormula());
        // SUBTOTAL leaves out the agents' own SUBTOTAL rows
        final FormulaEvaluator evaluator = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
        final String[] values = new String[6];
        for (int i = 0; i < 6; i++) values[i] = evaluator.evaluate(total.getCell(2 + i)).formatAsString();
        // Over all agents the sales are 1 + 3 = 4 and 2200 + 3630 = 5830, the refunds are 2 and
        // 3200, and the net values are 2 and -1000 + 3630 = 2630.
        assertEquals("4.0,5830.0,2.0,3200.0,2.0,2630.0", String.join(",", values));
    }

    /**
     * Returns the text of cells first to last inclusive.
     */
    private static String[] cells(Row row, int first, int last) {
        final String[] cells = new String[last - first + 1];
        for (int i = first; i <= last; i++) cells[i - first] = row.getCell(i).toString();
        return cells;
    }

    @Test
    void missingDataIsRejected() {
        // A null order list is rejected with ValidationException by all three forms.
        assertThrows(ValidationException.class, () -> new Form24(null, MARCH, ZONE).generateData(null, refunds()));
        assertThrows(ValidationException.class, () -> new Form26(null, MARCH, ZONE).generateData(null, refunds()));
        assertThrows(ValidationException.class, () -> new Form27(null, MARCH, ZONE, null, null).generateData(null, null));
        // A null period is rejected when Form26 is constructed, before any data is given.
        assertThrows(ValidationException.class, () -> new Form26(null, null, ZONE));
        // refunds need a period
        assertThrows(IllegalStateException.class, () -> new Form27(null, null, ZONE, null, null).generateData(orders(), refunds()));
    }
}
