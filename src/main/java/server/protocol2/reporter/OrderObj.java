/*
 * An order as the reports receive it: its id, its creation date and optional processing date, the
 * agent and frontend that sold it, the acquiring bank, the payment method with the bank's payment
 * id and status, the buyer's email and phone, its tickets and the supplier orders behind it. Every
 * field except processing is required, and all of them are fixed at construction. Both lists are
 * stored as passed, not copied.
 */
package server.protocol2.reporter;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.common.AcquiringObj;
import server.protocol2.common.PaymentMethodObj;

/**
 * An order as the reports see it.
 */
public class OrderObj implements Serializable {
    private final long id;
    /**
     * Carries its own zone, while ExcelPeriod bounds are zone-less LocalDateTime values, so
     * comparing the two first needs a conversion, such as withZoneSameInstant to the report's
     * zone.
     */
    @NotNull
    private final ZonedDateTime date;
    /**
     * Null when there is no processing time. This is the only nullable field, so readers must
     * check it before formatting.
     */
    @Nullable
    private final ZonedDateTime processing;
    /**
     * RAgent and RFrontend have the names by which Comparators orders them, so a report can list
     * an order's agents and frontends sorted by name.
     */
    @NotNull
    private final RAgent agent;
    @NotNull
    private final RFrontend frontend;
    @NotNull
    private final AcquiringObj acquiring;
    @NotNull
    private final PaymentMethodObj paymentMethod;
    @NotNull
    private final String paymentBankId;
    @NotNull
    private final String paymentBankStatus;
    @NotNull
    private final String email;
    @NotNull
    private final String phone;
    /**
     * The tickets are reporter TicketObj values, whose HolderStatus type CassaTicket also uses.
     */
    @NotNull
    private final List<TicketObj> ticketList;
    /**
     * A list, so one order can have several supplier orders, each with its own gateway and order
     * id.
     */
    @NotNull
    private final List<GatewayOrderObj> gatewayOrderList;

    public OrderObj(long id, @NotNull ZonedDateTime date, @Nullable ZonedDateTime processing, @NotNull RAgent agent,
                    @NotNull RFrontend frontend, @NotNull AcquiringObj acquiring,
                    @NotNull PaymentMethodObj paymentMethod, @NotNull String paymentBankId,
                    @NotNull String paymentBankStatus, @NotNull String email, @NotNull String phone,
                    @NotNull List<TicketObj> ticketList, @NotNull List<GatewayOrderObj> gatewayOrderList) {
        this.id = id;
        this.date = date;
        this.processing = processing;
        this.agent = agent;
        this.frontend = frontend;
        this.acquiring = acquiring;
        this.paymentMethod = paymentMethod;
        this.paymentBankId = paymentBankId;
        this.paymentBankStatus = paymentBankStatus;
        this.email = email;
        this.phone = phone;
        this.ticketList = ticketList;
        this.gatewayOrderList = gatewayOrderList;
    }

    public long getId() {
        return id;
    }

    @NotNull
    public ZonedDateTime getDate() {
        return date;
    }

    @Nullable
    public ZonedDateTime getProcessing() {
        return processing;
    }

    @NotNull
    public RAgent getAgent() {
        return agent;
    }

    @NotNull
    public RFrontend getFrontend() {
        return frontend;
    }

    @NotNull
    public AcquiringObj getAcquiring() {
        return acquiring;
    }

    @NotNull
    public PaymentMethodObj getPaymentMethod() {
        return paymentMethod;
    }

    @NotNull
    public String getPaymentBankId() {
        return paymentBankId;
    }

    @NotNull
    public String getPaymentBankStatus() {
        return paymentBankStatus;
    }

    @NotNull
    public String getEmail() {
        return email;
    }

    @NotNull
    public String getPhone() {
        return phone;
    }

    @NotNull
    public List<TicketObj> getTicketList() {
        return ticketList;
    }

    @NotNull
    public List<GatewayOrderObj> getGatewayOrderList() {
        return gatewayOrderList;
    }
}
