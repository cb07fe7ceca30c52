/*
 * One ticket of a CassaOrder: its id, price and total sum, the seat record with discount, charge
 * and action, and its status. The status type is TicketObj.HolderStatus from the reporter package,
 * so the cash desk and the reports share one status type.
 */
package server.protocol2.cassa;

import java.io.Serializable;
import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import server.protocol2.reporter.TicketObj;

public class CassaTicket implements Serializable {
    private final long id;
    @NotNull
    private final BigDecimal price;
    /**
     * Kept apart from price; nothing here derives either value from the other or from the seat's
     * discount and charge.
     */
    @NotNull
    private final BigDecimal totalSum;
    @NotNull
    private final CassaSeatOrder seat;
    @NotNull
    private final TicketObj.HolderStatus status;

    public CassaTicket(long id, @NotNull BigDecimal price, @NotNull BigDecimal totalSum, @NotNull CassaSeatOrder seat,
                       @NotNull TicketObj.HolderStatus status) {
        this.id = id;
        this.price = price;
        this.totalSum = totalSum;
        this.seat = seat;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    @NotNull
    public BigDecimal getPrice() {
        return price;
    }

    @NotNull
    public BigDecimal getTotalSum() {
        return totalSum;
    }

    @NotNull
    public CassaSeatOrder getSeat() {
        return seat;
    }

    @NotNull
    public TicketObj.HolderStatus getStatus() {
        return status;
    }
}
