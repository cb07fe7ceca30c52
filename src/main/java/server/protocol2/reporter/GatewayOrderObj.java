/*
 * Pairs a supplier gateway with the order id that its system gave. That id is a String, not a long
 * like the service's own order ids, and this class does not override equals.
 */
package server.protocol2.reporter;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import server.protocol2.common.GatewayObj;

/**
 * The supplier system's own order for (a part of) an order.
 */
public class GatewayOrderObj implements Serializable {
    @NotNull
    private final GatewayObj gateway;
    @NotNull
    private final String orderId;

    public GatewayOrderObj(@NotNull GatewayObj gateway, @NotNull String orderId) {
        this.gateway = gateway;
        this.orderId = orderId;
    }

    @NotNull
    public GatewayObj getGateway() {
        return gateway;
    }

    @NotNull
    public String getOrderId() {
        return orderId;
    }
}
