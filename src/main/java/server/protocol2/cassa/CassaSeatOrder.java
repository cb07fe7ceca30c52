/*
 * Ties a sold ticket to the discount and service charge on its seat and to the action it belongs
 * to, whose events are CassaActionEvent objects. All three are required, are stored as given and
 * are only carried here, with no logic applied to them.
 */
package server.protocol2.cassa;

import java.io.Serializable;
import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

/**
 * The seat a ticket was sold for, with its discount and service charge.
 */
public class CassaSeatOrder implements Serializable {
    @NotNull
    private final BigDecimal discount;
    @NotNull
    private final BigDecimal serviceCharge;
    @NotNull
    private final CassaAction<CassaActionEvent> action;

    public CassaSeatOrder(@NotNull BigDecimal discount, @NotNull BigDecimal serviceCharge,
                          @NotNull CassaAction<CassaActionEvent> action) {
        this.discount = discount;
        this.serviceCharge = serviceCharge;
        this.action = action;
    }

    @NotNull
    public BigDecimal getDiscount() {
        return discount;
    }

    @NotNull
    public BigDecimal getServiceCharge() {
        return serviceCharge;
    }

    @NotNull
    public CassaAction<CassaActionEvent> getAction() {
        return action;
    }
}
