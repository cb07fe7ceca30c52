/*
 * Immutable, serializable snapshot of one ticket for reports: its order and seat ids, its event,
 * the parts of its price, its lifecycle status, an optional refund date and a barcode. The
 * constructor copies every argument into a final field, and each getter returns that field
 * unchanged, so no amount is recomputed here. HolderStatus maps its constants to fixed integer ids
 * in both directions. TicketObj does not override equals, so two snapshots with identical fields
 * are still different objects.
 */
package server.protocol2.reporter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.ZonedDateTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ticket as the reports see it.
 */
public class TicketObj implements Serializable {
    private final long id;
    private final long orderId;
    @NotNull
    private final ActionEventObj actionEvent;
    private final long seatId;
    /**
     * May be null, so callers of getSeatLocation must check before they read the sector, row or
     * number.
     */
    @Nullable
    private final SeatLocationObj seatLocation;
    @NotNull
    private final String category;
    @NotNull
    private final String tariff;
    @NotNull
    private final BigDecimal price;
    @NotNull
    private final BigDecimal discount;
    @NotNull
    private final String discountReason;
    @NotNull
    private final BigDecimal charge;
    /**
     * Held apart from price, discount and charge; the constructor does not check that the parts
     * add up, so whoever builds the object must keep totalPrice consistent with them.
     */
    @NotNull
    private final BigDecimal totalPrice;
    @NotNull
    private final HolderStatus holderStatus;
    /**
     * Nullable, and this class does not check it against holderStatus.
     */
    @Nullable
    private final ZonedDateTime refundDate;
    @NotNull
    private final String barcode;

    /**
     * Takes fifteen values in field order and stores each one as given; this body checks none of
     * them.
     */
    public TicketObj(long id, long orderId, @NotNull ActionEventObj actionEvent, long seatId,
                     @Nullable SeatLocationObj seatLocation, @NotNull String category, @NotNull String tariff,
                     @NotNull BigDecimal price, @NotNull BigDecimal discount, @NotNull String discountReason,
                     @NotNull BigDecimal charge, @NotNull BigDecimal totalPrice, @NotNull HolderStatus holderStatus,
                     @Nullable ZonedDateTime refundDate, @NotNull String barcode) {
        this.id = id;
        this.orderId = orderId;
        this.actionEvent = actionEvent;
        this.seatId = seatId;
        this.seatLocation = seatLocation;
        this.category = category;
        this.tariff = tariff;
        this.price = price;
        this.discount = discount;
        this.discountReason = discountReason;
        this.charge = charge;
        this.totalPrice = totalPrice;
        this.holderStatus = holderStatus;
        this.refundDate = refundDate;
        this.barcode = barcode;
    }

    public long getId() {
        return id;
    }

    public long getOrderId() {
        return orderId;
    }

    @NotNull
    public ActionEventObj getActionEvent() {
        return actionEvent;
    }

    public long getSeatId() {
        return seatId;
    }

    @Nullable
    public SeatLocationObj getSeatLocation() {
        return seatLocation;
    }

    @NotNull
    public String getCategory() {
        return category;
    }

    @NotNull
    public String getTariff() {
        return tariff;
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
    public String getDiscountReason() {
        return discountReason;
    }

    @NotNull
    public BigDecimal getCharge() {
        return charge;
    }

    @NotNull
    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    @NotNull
    public HolderStatus getHolderStatus() {
        return holderStatus;
    }

    @Nullable
    public ZonedDateTime getRefundDate() {
        return refundDate;
    }

    @NotNull
    public String getBarcode() {
        return barcode;
    }

    /**
     * Where a ticket is in its life; no status has id 0.
     */
    public enum HolderStatus {
        /**
         * Ids run 1 to 4 in declaration order and are stored explicitly rather than taken from
         * ordinal(), so reordering the constants keeps each id.
         */
        RESERVED(1), SOLD(2), REFUND(3), REFUND_GATEWAY(4);

        private final int id;

        HolderStatus(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        @NotNull
        public static HolderStatus getHolderStatus(int id) {
            // Linear scan over the four constants: e.g. id 3 returns REFUND, while 0, 5 or any
            // negative id falls through to the exception.
            for (HolderStatus holderStatus : values()) if (holderStatus.id == id) return holderStatus;
            throw new IllegalArgumentException("unknown holder status id=" + id);
        }
    }
}
