/*
 * An action event's id and show time. equals and hashCode use only the id, so two objects with the
 * same id but different show times count as one in sets or as map keys.
 */
package server.protocol2.cassa;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.jetbrains.annotations.NotNull;

/**
 * An event (a show) of an action; equal by id.
 */
public class CassaActionEvent implements Serializable {
    private final long id;
    @NotNull
    private final LocalDateTime showTime;

    public CassaActionEvent(long id, @NotNull LocalDateTime showTime) {
        this.id = id;
        this.showTime = showTime;
    }

    @NotNull
    public LocalDateTime getShowTime() {
        return showTime;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CassaActionEvent && id == ((CassaActionEvent) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
