package report.models;

import org.jetbrains.annotations.Nullable;

/**
 * What a report covers: the period, or all time when there is none.
 */
public class Filter {
    @Nullable
    private final ExcelPeriod period;

    public Filter(@Nullable ExcelPeriod period) {
        this.period = period;
    }

    @Nullable
    public ExcelPeriod getPeriod() {
        return period;
    }
}
