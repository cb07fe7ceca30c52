/*
 * The editor's view of an action, holding only its id and name. There are no getters, so toString,
 * which gives ActionObj[id]name, is the fields' only use.
 */
package server.protocol2.editor;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * An action as the editor saves it.
 */
public class ActionObj implements Serializable {
    private final long id;
    @NotNull
    private final String name;

    public ActionObj(long id, @NotNull String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return "ActionObj[" + id + "]" + name;
    }
}
