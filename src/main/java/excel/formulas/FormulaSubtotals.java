package excel.formulas;

import org.jetbrains.annotations.NotNull;

/**
 * SUBTOTAL(9, ...) of several columns over the same rows. nextFormula gives the columns in order,
 * reset starts them again.
 */
public class FormulaSubtotals extends Formulas {

    public FormulaSubtotals(char... columns) {
        for (char column : columns) addFormula(new Subtotal(column));
    }

    /**
     * count columns from first on, e.g. ('C', 3) gives C, D, E.
     */
    public FormulaSubtotals(char first, int count) {
        for (int i = 0; i < count; i++) addFormula(new Subtotal((char) (first + i)));
    }

    public void reset() {
        resetIterator();
    }

    private static class Subtotal extends AFormula {
        Subtotal(char column) {
            super(column);
        }

        @NotNull
        @Override
        public String getFormula() {
            return "SUBTOTAL(9," + getColumn() + getRowStart() + ':' + getColumn() + getRowEnd() + ')';
        }
    }
}
