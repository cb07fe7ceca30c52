/*
 * Builds a SUMPRODUCT text that applies SUBTOTAL to each row of one column and keeps only rows
 * whose filter-column cell equals one of the given values. The row range comes from AFormula and
 * must be set before getFormula is called. The values are turned into an array constant by
 * filterValueSet.
 */
package excel.formulas;

import org.jetbrains.annotations.NotNull;

/*
    It is formula simulating subtotalIf
    Example of use:
    subtotal_if(filtersCol=B,
                filterValue=JB,
                functionCol=C,
                rowStart=2,
                rowEnd=11,
                function=Function.SUM
                );
    =SUMPRODUCT(SUBTOTAL($functionCode,OFFSET($functionCol$1,ROW($(rowStart-1):$(rowEnd-1)),0))*($filtersCol$rowStart:$filtersCol$rowEnd={filterValue}))
*/
public class FormulaSubtotalIf extends AFormula {
    @NotNull
    private Function function;
    private final char filterColumn;
    @NotNull
    private final String[] filterValue;

    public FormulaSubtotalIf(
            @NotNull Function function,
            char functionColumn,
            char filterColumn,
            String ...filterValue
    ) {
        super(functionColumn);
        // Only a null array is rejected here; an empty one fails later in filterValueSet.
        if(filterValue == null) throw new IllegalArgumentException("filter value absent");
        this.function = function;
        this.filterColumn = filterColumn;
        this.filterValue = filterValue;
    }

    /**
     * Builds an array constant, e.g. {"JB","1"} gives {"JB",1}. Text goes in quotes, numbers go in
     * bare to match number cells, and an empty array throws ArrayIndexOutOfBoundsException.
     */
    private String filterValueSet(){
        StringBuilder sb = new StringBuilder("{");
        for(int i = 0; ;i++){
            sb.append(filterValue[i].matches("-?\\d+(\\.\\d+)?") ? filterValue[i] : '"' + filterValue[i].replace("\"", "\"\"") + '"');
            // The loop has no exit condition and ends only through this return after the last
            // value.
            if(i == (filterValue.length-1))return sb.append('}').toString();
            sb.append(',');
        }
    }

    @NotNull
    @Override
    public String getFormula() {
        // Rows go back one for ROW so that offsets from row 1 land on the stored range: rowStart 2
        // and rowEnd 11 give ROW($1:$10), so OFFSET reaches C2:C11, aligned with $B$2:$B$11.
        String formula = "SUMPRODUCT(SUBTOTAL(" + function
                + ",OFFSET($" + super.getColumn()
                + "$1,ROW($" + (getRowStart()-1)
                + ":$" + (getRowEnd()-1)
                + "),0))*($" + filterColumn + "$" + (getRowStart())
                + ":$" + filterColumn + "$" + (getRowEnd())
                + "=" + filterValueSet() + "))";
        return formula;
    }

    public enum Function{
        COUNTA(3),
        SUM(9)
        ;

        private final int functionCode;
        Function(int functionCode){
            this.functionCode = functionCode;
        }

        @NotNull
        @Override
        public String toString() {
            // Concatenation in getFormula inserts this code, 9 for SUM or 3 for COUNTA, as
            // SUBTOTAL's first argument.
            return Integer.toString(functionCode);
        }
    }
}
