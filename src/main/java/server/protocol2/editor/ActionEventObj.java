package server.protocol2.editor;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * An event (a show) of an action as the editor saves it.
 */
public class ActionEventObj implements Serializable {
    private final long id;
    private final long actionId;
    @NotNull
    private final String name;

    public ActionEventObj(long id, long actionId, @NotNull String name) {
        this.id = id;
        this.actionId = actionId;
        this.name = name;
    }

    @Override
    public String toString() {
        return "ActionEventObj[" + id + "]" + name + " action=" + actionId;
    }
}
