package report.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;

public final class DateFormats {

    /**
     * Date and time in the value's own zone (no zone is written); also fits a LocalDateTime.
     */
    @NotNull
    public static final DateTimeFormatter zonedDateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    @NotNull
    private static final DateTimeFormatter showTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    private DateFormats() {
    }

    @NotNull
    public static String formatActionEventShowTime(@NotNull LocalDateTime showTime) {
        return showTimeFormatter.format(showTime);
    }
}
