/*
 * A flattened view of an action event for the reports. It holds the gateway that supplies the
 * event, the city and venue names, the action's kind, name, legal owner and legalOwnerInn, and the
 * show time, all required and fixed at construction. The action-level fields are copied onto each
 * event rather than held in a shared action object. The show time is a LocalDateTime with no zone,
 * unlike the ZonedDateTime dates in OrderObj.
 */
package server.protocol2.reporter;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.jetbrains.annotations.NotNull;

import server.protocol2.common.GatewayObj;
import server.protocol2.common.KindObj;

/**
 * An event (a show) of an action as the reports see it.
 */
public class ActionEventObj implements Serializable {
    /**
     * GatewayObj equality is by id, so events can be grouped by supplier using this value as a map
     * key.
     */
    @NotNull
    private final GatewayObj gateway;
    @NotNull
    private final String cityName;
    @NotNull
    private final String venueName;
    @NotNull
    private final KindObj actionKind;
    @NotNull
    private final String actionName;
    @NotNull
    private final String actionLegalOwner;
    @NotNull
    private final String actionLegalOwnerInn;
    /**
     * Has no zone; DateFormats.formatActionEventShowTime writes such a value as dd.MM.yyyy HH:mm.
     */
    @NotNull
    private final LocalDateTime showTime;

    public ActionEventObj(@NotNull GatewayObj gateway, @NotNull String cityName, @NotNull String venueName,
                          @NotNull KindObj actionKind, @NotNull String actionName, @NotNull String actionLegalOwner,
                          @NotNull String actionLegalOwnerInn, @NotNull LocalDateTime showTime) {
        this.gateway = gateway;
        this.cityName = cityName;
        this.venueName = venueName;
        this.actionKind = actionKind;
        this.actionName = actionName;
        this.actionLegalOwner = actionLegalOwner;
        this.actionLegalOwnerInn = actionLegalOwnerInn;
        this.showTime = showTime;
    }

    @NotNull
    public GatewayObj getGateway() {
        return gateway;
    }

    @NotNull
    public String getCityName() {
        return cityName;
    }

    @NotNull
    public String getVenueName() {
        return venueName;
    }

    @NotNull
    public KindObj getActionKind() {
        return actionKind;
    }

    @NotNull
    public String getActionName() {
        return actionName;
    }

    @NotNull
    public String getActionLegalOwner() {
        return actionLegalOwner;
    }

    @NotNull
    public String getActionLegalOwnerInn() {
        return actionLegalOwnerInn;
    }

    @NotNull
    public LocalDateTime getShowTime() {
        return showTime;
    }
}
