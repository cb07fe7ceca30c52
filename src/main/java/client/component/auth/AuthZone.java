package client.component.auth;

import org.jetbrains.annotations.NotNull;

/**
 * The server zone to log in to: the working one or the test one.
 */
public enum AuthZone {
    REAL("Рабочая"),
    TEST("Тестовая");

    @NotNull
    private final String name;

    AuthZone(@NotNull String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
