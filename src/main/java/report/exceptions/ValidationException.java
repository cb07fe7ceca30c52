package report.exceptions;

import org.jetbrains.annotations.NotNull;

/**
 * The data given for a report cannot make one.
 */
public class ValidationException extends Exception {

    private ValidationException(@NotNull String message) {
        super(message);
    }

    @NotNull
    public static ValidationException absent(@NotNull String what) {
        return new ValidationException("Отсутствует: " + what);
    }
}
