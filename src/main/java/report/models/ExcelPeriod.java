package report.models;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.jetbrains.annotations.NotNull;

/**
 * The days of a report, from the first moment of the first day to the last moment of the last.
 */
public class ExcelPeriod {
    @NotNull
    private final LocalDateTime from;
    @NotNull
    private final LocalDateTime to;

    public ExcelPeriod(@NotNull LocalDate from, @NotNull LocalDate to) {
        this.from = from.atStartOfDay();
        this.to = to.atTime(LocalTime.MAX);
    }

    @NotNull
    public LocalDateTime getFrom() {
        return from;
    }

    @NotNull
    public LocalDateTime getTo() {
        return to;
    }
}
