package client.cassa.utils;

import static client.cassa.pos.Fixtures.ticket;
import static client.cassa.pos.kkt.shtrihm.FiscalRegShtrihM.Tax.NO_TAX;
import static client.cassa.pos.kkt.shtrihm.FiscalRegShtrihM.Tax.TAX0;
import static client.cassa.pos.kkt.shtrihm.FiscalRegShtrihM.Tax.TAX10;
import static client.cassa.pos.kkt.shtrihm.FiscalRegShtrihM.Tax.TAX10110;
import static client.cassa.pos.kkt.shtrihm.FiscalRegShtrihM.Tax.TAX20;
import static client.cassa.pos.kkt.shtrihm.FiscalRegShtrihM.Tax.TAX20120;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.protocol2.cassa.CassaAction;
import server.protocol2.cassa.CassaActionEvent;
import server.protocol2.cassa.CassaOrder;
import server.protocol2.cassa.CassaSeatOrder;
import server.protocol2.cassa.CassaTicket;
import server.protocol2.reporter.TicketObj.HolderStatus;

/**
 * Checks how CassaUtil maps VAT ids to tax kinds and groups tickets by price, that an order
 * survives a save and load round trip, and which holder statuses count as returned.
 */
class CassaUtilTest {
    /**
     * Tickets 1 and 2 total 500 - 50 + 30 = 480, and ticket 3 totals 480 with no discount or
     * charge, so all three share a total but not a discounted price.
     */
    private final List<CassaTicket> tickets = List.of(ticket(1, "7701", 1, "500", "50", "30"), ticket(2, "7701", 1, "500", "50", "30"),
            ticket(3, "7702", 2, "480", "0", "0"));

    @Test
    void taxByVatId() {
        // Ids 0 to 5 map in order to the six kinds; 6 is out of range and throws.
        assertEquals(List.of(NO_TAX, TAX0, TAX10, TAX20, TAX10110, TAX20120), IntStream.range(0, 6).mapToObj(CassaUtil::getTax).toList());
        assertThrows(IllegalArgumentException.class, () -> CassaUtil.getTax(6));
    }

    @Test
    void ticketGrouping() {
        // With the flag true all three share one key priced 480; with false, tickets 1 and 2 group
        // at 500 - 50 = 450 and ticket 3 stands alone at 480.
        assertEquals(Map.of(List.of(1L, 2L, 3L), new BigDecimal("480")), CassaUtil.getTicketIdListPriceMap(tickets, true));
        assertEquals(Map.of(List.of(1L, 2L), new BigDecimal("450"), List.of(3L), new BigDecimal("480")), CassaUtil.getTicketIdListPriceMap(tickets, false));

        CassaAction<CassaActionEvent> twoEvents = new CassaAction<>("Фестиваль", "ООО 7701", "7701", "", List.of(
                tickets.get(0).getSeat().getAction().getActionEventList().get(0), tickets.get(2).getSeat().getAction().getActionEventList().get(0)));
        // Its action holds two events, so the ticket cannot be tied to a single event, and
        // building the owner map throws IllegalStateException.
        CassaTicket festival = new CassaTicket(4, BigDecimal.TEN, BigDecimal.TEN, new CassaSeatOrder(BigDecimal.ZERO, BigDecimal.ZERO, twoEvents), HolderStatus.SOLD);
        assertThrows(IllegalStateException.class, () -> CassaUtil.getOwnerEventPriceTicketMap(List.of(tickets.get(0), festival)));
    }

    @Test
    void saveAndLoad(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("order.bin");
        // Order sums: 500 + 500 + 480 = 1480, minus the 100 discount plus 60 of charges gives
        // 1440.
        CassaUtil.save(new CassaOrder(5, tickets, new BigDecimal("1480"), new BigDecimal("100"), new BigDecimal("60"), new BigDecimal("1440")), file.toString());
        CassaOrder order = CassaUtil.load(Files.newInputStream(file));
        assertEquals(5, order.getId());
        assertEquals(new BigDecimal("1440"), order.getTotalSum());
        // Loading keeps the ticket order and the nested action data, not only the top-level sums.
        assertEquals(List.of(1L, 2L, 3L), order.getTicketList().stream().map(CassaTicket::getId).toList());
        assertEquals("ООО 7702", order.getTicketList().get(2).getSeat().getAction().getLegalOwner());
    }

    @Test
    void returnedTickets() {
        for (HolderStatus status : HolderStatus.values()) {
            CassaTicket ticket = new CassaTicket(1, BigDecimal.ONE, BigDecimal.ONE, tickets.get(0).getSeat(), status);
            // Only the two refund statuses count as returned; the status name labels any failing
            // case.
            assertEquals(status == HolderStatus.REFUND || status == HolderStatus.REFUND_GATEWAY, CassaUtil.isTicketReturned(ticket), status.name());
        }
    }
}
