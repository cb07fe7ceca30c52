package excel.formulas;

import org.jetbrains.annotations.NotNull;

/**
 * SUMIF of the sum column over the rows whose condition column holds the value.
 */
public class FormulaSumIf extends AFormula {
    private final char conditionColumn;
    @NotNull
    private final String value;

    public FormulaSumIf(char conditionColumn, @NotNull String value, char sumColumn) {
        super(sumColumn);
        this.conditionColumn = conditionColumn;
        this.value = value;
    }

    @NotNull
    @Override
    public String getFormula() {
        return "SUMIF(" + conditionColumn + getRowStart() + ':' + conditionColumn + getRowEnd()
                + ",\"" + value + "\","
                + getColumn() + getRowStart() + ':' + getColumn() + getRowEnd() + ')';
    }
}
