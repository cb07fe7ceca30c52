/*
 * An immutable holder for an action as the cash desk receives it: its name, the legal owner's
 * name, legalOwnerInn and phone, and its events. The event type is a type parameter;
 * CassaSeatOrder uses it with CassaActionEvent. The event list is stored as passed rather than
 * copied, so changes the caller makes to it show through getActionEventList.
 */
package server.protocol2.cassa;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An action with its legal owner (the supplier printed on the check) and its events.
 */
public class CassaAction<E> implements Serializable {
    @NotNull
    private final String name;
    @NotNull
    private final String legalOwner;
    @NotNull
    private final String legalOwnerInn;
    @NotNull
    private final String legalOwnerPhone;
    @NotNull
    private final List<E> actionEventList;

    public CassaAction(@NotNull String name, @NotNull String legalOwner, @NotNull String legalOwnerInn,
                       @NotNull String legalOwnerPhone, @NotNull List<E> actionEventList) {
        this.name = name;
        this.legalOwner = legalOwner;
        this.legalOwnerInn = legalOwnerInn;
        this.legalOwnerPhone = legalOwnerPhone;
        this.actionEventList = actionEventList;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getLegalOwner() {
        return legalOwner;
    }

    @NotNull
    public String getLegalOwnerInn() {
        return legalOwnerInn;
    }

    @NotNull
    public String getLegalOwnerPhone() {
        return legalOwnerPhone;
    }

    @NotNull
    public List<E> getActionEventList() {
        return actionEventList;
    }
}
