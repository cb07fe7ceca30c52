package server.protocol2.common;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * The user who logged in, as AUTH returns it.
 */
public class LoginUser implements Serializable {
    @NotNull
    private final String name;

    public LoginUser(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }
}
