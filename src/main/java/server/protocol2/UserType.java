/*
 * User kinds, each with its numeric id. getUserType maps an id back to its kind and throws
 * IllegalArgumentException for any id other than 1.
 */
package server.protocol2;

import org.jetbrains.annotations.NotNull;

public enum UserType {
    AGENT(1);

    private final int id;

    UserType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @NotNull
    public static UserType getUserType(int id) {
        for (UserType userType : values()) if (userType.id == id) return userType;
        throw new IllegalArgumentException("unknown user type id=" + id);
    }
}
