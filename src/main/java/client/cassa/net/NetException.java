package client.cassa.net;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A failed request: the server's text for the user when it sent one, otherwise the cause.
 */
public class NetException extends Exception {
    @Nullable
    private final String errorForUser;

    public NetException(@NotNull String message, @Nullable String errorForUser, @Nullable Throwable cause) {
        super(message, cause);
        this.errorForUser = errorForUser;
    }

    @Nullable
    public String getErrorForUser() {
        return errorForUser;
    }

    @NotNull
    public String getExceptionStackTrace() {
        StringWriter sw = new StringWriter();
        printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
