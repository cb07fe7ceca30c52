/*
 * An action kind's id and name. toString gives [id]name with no space between them, and since
 * equals is not overridden, unlike in GatewayObj, equality is by identity.
 */
package server.protocol2.common;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * A kind of action (concert, theatre, ...).
 */
public class KindObj implements Serializable {
    private final long id;
    @NotNull
    private final String name;

    public KindObj(long id, @NotNull String name) {
        this.id = id;
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "[" + id + "]" + name;
    }
}
