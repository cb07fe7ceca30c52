/*
 * A supplier system's id and full name. equals and hashCode use only the id, so it can key maps
 * and sets, and two objects with the same id but different names are treated as the same gateway.
 */
package server.protocol2.common;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * A ticket supplier's system; equal by id.
 */
public class GatewayObj implements Serializable {
    private final long id;
    @NotNull
    private final String fullName;

    public GatewayObj(long id, @NotNull String fullName) {
        this.id = id;
        this.fullName = fullName;
    }

    public long getId() {
        return id;
    }

    @NotNull
    public String getFullName() {
        return fullName;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof GatewayObj && id == ((GatewayObj) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
