/*
 * Holds a formula's column and a row range, shifted up by one on set, that subclasses read back
 * through the getters.
 */
package excel.formulas;

import excel.interfaces.IFormula;

abstract class AFormula implements IFormula {
    private final char column;
    private int rowStart;
    private int rowEnd;

    AFormula(char column) {
        this.column = column;
    }

    /**
     * Stores the argument plus one, e.g. setRowStart(1) gives getRowStart() 2.
     */
    public void setRowStart(int rowStart) {
        this.rowStart = rowStart+1;
    }

    public void setRowEnd(int rowEnd) {
        this.rowEnd = rowEnd+1;
    }

    public int getRowStart() {
        return rowStart;
    }

    public int getRowEnd() {
        return rowEnd;
    }

    @Override
    public char getColumn() {
        return column;
    }
}
