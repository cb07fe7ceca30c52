package excel.interfaces;

import org.jetbrains.annotations.NotNull;

/**
 * A cell formula over one column, without the leading '='.
 */
public interface IFormula {

    char getColumn();

    @NotNull
    String getFormula();
}
