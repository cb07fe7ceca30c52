/*
 * Immutable, serializable report value that holds an agent's numeric id and non-null name; only
 * the name can be read from outside.
 */
package server.protocol2.reporter;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * An agent in reports; equal by id.
 */
public class RAgent implements Serializable {
    private final long id;
    @NotNull
    private final String name;

    public RAgent(long id, @NotNull String name) {
        this.id = id;
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // The name is ignored, so two agents with one id but different names are equal; hashCode
        // hashes the id alone to stay consistent with this.
        return this == o || o instanceof RAgent && id == ((RAgent) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
