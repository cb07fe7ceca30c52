package excel.formulas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormulasTest {

    @Test
    void formulaTextsTakeRowsShiftedByOne() {
        final FormulaSubtotalIf subtotalIf = new FormulaSubtotalIf(FormulaSubtotalIf.Function.SUM, 'C', 'B', "JB", "X");
        subtotalIf.setRowStart(1);
        subtotalIf.setRowEnd(10);
        assertEquals("SUMPRODUCT(SUBTOTAL(9,OFFSET($C$1,ROW($1:$10),0))*($B$2:$B$11={JB,X}))", subtotalIf.getFormula());
        final FormulaSumIf sumIf = new FormulaSumIf('V', "1", 'N');
        sumIf.setRowStart(4);
        sumIf.setRowEnd(8);
        assertEquals("SUMIF(V5:V9,\"1\",N5:N9)", sumIf.getFormula());
    }

    @Test
    void subtotalsGoThroughTheColumnsAndStartAgainAfterReset() {
        final FormulaSubtotals subtotals = new FormulaSubtotals('C', 2);
        subtotals.setRowStart(2);
        subtotals.setRowEnd(4);
        assertEquals("SUBTOTAL(9,C3:C5)", subtotals.nextFormula().getFormula());
        assertEquals("SUBTOTAL(9,D3:D5)", subtotals.nextFormula().getFormula());
        subtotals.reset();
        subtotals.setRowStart(7);
        subtotals.setRowEnd(7);
        assertEquals("SUBTOTAL(9,C8:C8)", subtotals.nextFormula().getFormula());
    }
}
