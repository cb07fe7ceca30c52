package client.cassa.pos.kkt.shtrihm;

import static client.cassa.pos.Fixtures.deviceRun;
import static client.cassa.pos.Fixtures.done;
import static client.cassa.pos.Fixtures.ticket;
import static client.cassa.pos.kkt.shtrihm.FiscalRegShtrihM.Tax.TAX20;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import client.cassa.pos.kkt.shtrihm.listener.PrintCheckListener;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import server.protocol2.cassa.CassaOrder;
import server.protocol2.cassa.CassaTicket;

/**
 * Prints sale and return checks through FiscalRegShtrihM and inspects the driver commands captured
 * from standard output, counting matching lines instead of comparing the whole log. Each run lasts
 * until the listener ends it, which must happen on the event dispatch thread. The settings are
 * restored before every test because one test clears the cashier name.
 */
class FiscalRegShtrihMTest {
    // owner 7701: two tickets 450 + charge 30 and one at 300 for event 1; owner 7702: 1000 + charge 100 for event 2
    private final List<CassaTicket> tickets = List.of(ticket(1, "7701", 1, "500", "50", "30"), ticket(2, "7701", 1, "500", "50", "30"),
            ticket(3, "7701", 1, "300", "0", "0"), ticket(4, "7702", 2, "1000", "0", "100"));
    /**
     * Sums of the four tickets: price 500 + 500 + 300 + 1000 = 2300, discount 50 + 50 = 100,
     * charge 30 + 30 + 100 = 160, and total 2300 - 100 + 160 = 2360.
     */
    private final CassaOrder order = new CassaOrder(77, tickets, new BigDecimal("2300"), new BigDecimal("100"),
            new BigDecimal("160"), new BigDecimal("2360"));

    @BeforeEach
    void settings() {
        FiscalRegShtrihM.setComPort(3);
        FiscalRegShtrihM.setDepartment(1);
        FiscalRegShtrihM.setPasswordAdmin("30");
        FiscalRegShtrihM.setCashierName("Иванова");
    }

    /**
     * Both outcomes end the run through done, which also fails the run if the callback arrives off
     * the event dispatch thread.
     */
    private static PrintCheckListener listener(CompletableFuture<Exception> result) {
        return new PrintCheckListener() {
            @Override
            public void onCheckPrinted() {
                done(result, null);
            }

            @Override
            public void onError(Exception e) {
                done(result, e);
            }
        };
    }

    private static List<String> lines(String out, String command, String text) {
        // The space after the command name stops one command from matching another whose name only
        // starts the same way.
        return out.lines().filter(l -> l.startsWith("AddIn.DrvFR: " + command + " ") && l.contains(text)).toList();
    }

    @Test
    void saleCheck() throws Exception {
        String grouped = deviceRun(r -> FiscalRegShtrihM.printCheckSale(listener(r), order, false, null, null, TAX20, TAX20, true));
        // The grouped sale gives five operations: 450 twice, the 30 charge twice, 300 once, 1000
        // once and the 100 charge once.
        assertEquals(5, lines(grouped, "FNOperation", "CheckType=1").size());
        // 450 is the price after the 50 discount; quantity 2 shows that equal tickets of one owner
        // and event are merged.
        assertEquals(1, lines(grouped, "FNOperation", "Quantity=2, Price=450,").size());
        assertEquals(1, lines(grouped, "FNOperation", "Quantity=2, Price=30,").stream().filter(l -> l.endsWith("StringForPrinting=Сервисный сбор}")).count());
        assertEquals(1, lines(grouped, "FNOperation", "Quantity=1, Price=300,").size());
        assertEquals(1, lines(grouped, "FNOperation", "Quantity=1, Price=1000,").size());
        // The 1226 tag with the first owner's id goes on two of that owner's operations, while the
        // second owner is named once with the 1225 tag.
        assertEquals(2, lines(grouped, "FNSendTagOperation", "TagNumber=1226, TagType=7, TagValueStr=7701}").size());
        assertEquals(1, lines(grouped, "FNAddTag", "TagNumber=1225, TagType=7, TagValueStr=ООО 7702}").size());
        assertEquals(1, lines(grouped, "PrintString", "StringForPrinting=Поставщик: ООО 7701}").size());
        // With the flag false and no amount given, the whole 2360 closes into Summ2 and Summ1
        // stays 0.
        assertEquals(1, lines(grouped, "FNCloseCheckEx", "Summ1=0, Summ2=2360,").size());

        String ungrouped = deviceRun(r -> FiscalRegShtrihM.printCheckSale(listener(r), order, true, new BigDecimal("2500"), null, TAX20, TAX20, false));
        // Ungrouped, each of the four tickets is its own operation at quantity 1.
        assertEquals(4, lines(ungrouped, "FNOperation", "Quantity=1, Price=").stream().filter(l -> l.contains("StringForPrinting=Билет №")).count());
        // Three charge lines, one for each ticket with a nonzero charge; ticket 3 has none.
        assertEquals(3, lines(ungrouped, "FNOperation", "StringForPrinting=Сервисный сбор ").size());
        // Here the given 2500 goes to Summ1 and Summ2 is 0.
        assertEquals(1, lines(ungrouped, "FNCloseCheckEx", "Summ1=2500, Summ2=0,").size());
    }

    @Test
    void groupedReturnCheckClosesWithTheRefund() throws Exception {
        String withCharge = deviceRun(r -> FiscalRegShtrihM.printCheckSaleReturn(listener(r), tickets, true, false, null, TAX20, TAX20, true));
        // The grouped return with charges has two charge operations, the first owner's 30s and the
        // second owner's 100, and it closes on the full 2360.
        assertEquals(2, lines(withCharge, "FNOperation", "CheckType=2").stream().filter(l -> l.contains("Сервисный сбор")).count());
        assertEquals(1, lines(withCharge, "FNCloseCheckEx", "Summ1=0, Summ2=2360,").size());

        String withoutCharge = deviceRun(r -> FiscalRegShtrihM.printCheckSaleReturn(listener(r), tickets, false, false, null, TAX20, TAX20, true));
        assertEquals(List.of(), lines(withoutCharge, "FNOperation", "Сервисный сбор"));
        // Without charges the refund leaves out the 160 of charges, so 2360 - 160 = 2200, and no
        // charge line is printed.
        assertEquals(1, lines(withoutCharge, "FNCloseCheckEx", "Summ1=0, Summ2=2200,").size());
    }

    @Test
    void refusesBeforeQueuing() throws Exception {
        String out = deviceRun(r -> {
            // Both refusals throw before anything is queued, so they print nothing and never end
            // the run.
            FiscalRegShtrihM.setCashierName(null); // as before login
            assertThrows(IllegalStateException.class, () -> FiscalRegShtrihM.printCheckSale(listener(r), order, false, null, null, TAX20, TAX20, true));
            settings();
            assertThrows(IllegalStateException.class, () -> FiscalRegShtrihM.printCheckSaleReturn(listener(r), List.of(), true, false, null, TAX20, TAX20));
            // Only ticket 4 is returned, 1000 plus its 100 charge for 1100; this call ends the
            // run, and a single close line in all shows that the refused calls printed none.
            FiscalRegShtrihM.printCheckSaleReturn(listener(r), tickets.subList(3, 4), true, false, null, TAX20, TAX20);
        });
        assertEquals(1, lines(out, "FNCloseCheckEx", "Summ2=1100,").size());
        assertEquals(1, lines(out, "FNCloseCheckEx", "").size());
    }
}
