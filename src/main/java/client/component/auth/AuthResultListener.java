package client.component.auth;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the user asked for in an AuthPanel.
 */
public interface AuthResultListener {
    void localeChanged(@Nullable Locale locale);

    void authCancelled();

    void authReset(@NotNull AuthZone zone, @NotNull AuthType authType, @NotNull String login);

    /**
     * The key is SHA-256 of the UTF-8 bytes of the password.
     */
    void authLogin(@NotNull AuthZone zone, @NotNull AuthType authType, @NotNull String login, @NotNull byte[] key);
}
