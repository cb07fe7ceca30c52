/*
 * Immutable, serializable report value for an interface: a numeric id, which can be read only as
 * text, and a non-null name.
 */
package server.protocol2.reporter;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * An interface (site) in reports; equal by id.
 */
public class RFrontend implements Serializable {
    private final long id;
    @NotNull
    private final String name;

    public RFrontend(long id, @NotNull String name) {
        this.id = id;
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getIdStr() {
        // The id as a decimal string with no padding, e.g. id 42 gives "42", and a negative id
        // keeps its minus sign.
        return String.valueOf(id);
    }

    @Override
    public boolean equals(Object o) {
        // The name takes no part in equality, so hashCode below hashes only the id to stay
        // consistent with this.
        return this == o || o instanceof RFrontend && id == ((RFrontend) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
