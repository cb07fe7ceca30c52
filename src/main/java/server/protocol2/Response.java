/*
 * Carries the server's reply. The private constructor and the two factories allow only two shapes:
 * success with possibly null data and no error text, or failure with error text and null data.
 * Callers check isSuccess before they read getData or getErrorForUser.
 */
package server.protocol2;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server's answer: data on success, a text for the user on failure.
 */
public class Response implements Serializable {
    private final boolean success;
    @Nullable
    private final Object data;
    @Nullable
    private final String errorForUser;

    private Response(boolean success, @Nullable Object data, @Nullable String errorForUser) {
        this.success = success;
        this.data = data;
        this.errorForUser = errorForUser;
    }

    @NotNull
    public static Response success(@Nullable Object data) {
        return new Response(true, data, null);
    }

    @NotNull
    public static Response error(@NotNull String errorForUser) {
        return new Response(false, null, errorForUser);
    }

    public boolean isSuccess() {
        return success;
    }

    @Nullable
    public String getErrorForUser() {
        return errorForUser;
    }

    @Nullable
    public Object getData() {
        return data;
    }
}
