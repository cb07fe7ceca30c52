package client.component.auth;

import org.jetbrains.annotations.NotNull;

/**
 * A kind of user that may log in; the id is the server's user type id.
 */
public class AuthType {
    private final int id;
    @NotNull
    private final String name;

    public AuthType(int id, @NotNull String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
