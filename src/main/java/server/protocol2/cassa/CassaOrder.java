/*
 * An immutable order as the cash desk receives it: its id, its tickets and four sums. The
 * constructor stores the sums as given and checks no relation among them or against the tickets'
 * own prices, so totalSum is only what the sender put there. The ticket list is kept as passed,
 * not copied.
 */
package server.protocol2.cassa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CassaOrder implements Serializable {
    private final long id;
    @NotNull
    private final List<CassaTicket> ticketList;
    @NotNull
    private final BigDecimal price;
    @NotNull
    private final BigDecimal discount;
    @NotNull
    private final BigDecimal serviceCharge;
    /**
     * These are BigDecimal values, so compare them with compareTo; under equals, 10.0 and 10.00
     * are not equal.
     */
    @NotNull
    private final BigDecimal totalSum;

    public CassaOrder(long id, @NotNull List<CassaTicket> ticketList, @NotNull BigDecimal price,
                      @NotNull BigDecimal discount, @NotNull BigDecimal serviceCharge, @NotNull BigDecimal totalSum) {
        this.id = id;
        this.ticketList = ticketList;
        this.price = price;
        this.discount = discount;
        this.serviceCharge = serviceCharge;
        this.totalSum = totalSum;
    }

    public long getId() {
        return id;
    }

    @NotNull
    public List<CassaTicket> getTicketList() {
        return ticketList;
    }

    @NotNull
    public BigDecimal getPrice() {
        return price;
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
    public BigDecimal getTotalSum() {
        return totalSum;
    }
}
