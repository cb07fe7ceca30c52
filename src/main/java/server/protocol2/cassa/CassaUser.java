/*
 * The frontend the logged-in agent works through, with the frontend's id, name and token held in
 * the nested Frontend. toString prints it as [id] name for display, reading the nested private
 * fields directly, which the enclosing class is allowed to do. The token is never part of that
 * text.
 */
package server.protocol2.cassa;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * An interface (frontend) through which the logged-in agent sells.
 */
public class CassaUser implements Serializable {
    @NotNull
    private final Frontend frontend;

    public CassaUser(@NotNull Frontend frontend) {
        this.frontend = frontend;
    }

    @NotNull
    public Frontend getFrontend() {
        return frontend;
    }

    @Override
    public String toString() {
        return "[" + frontend.id + "] " + frontend.name;
    }

    /**
     * id and token have getters, but name is read only by the enclosing class's toString.
     */
    public static class Frontend implements Serializable {
        private final long id;
        @NotNull
        private final String name;
        @NotNull
        private final String token;

        public Frontend(long id, @NotNull String name, @NotNull String token) {
            this.id = id;
            this.name = name;
            this.token = token;
        }

        public long getId() {
            return id;
        }

        @NotNull
        public String getToken() {
            return token;
        }
    }
}
