package client.cassa.pos;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import server.protocol2.cassa.CassaAction;
import server.protocol2.cassa.CassaActionEvent;
import server.protocol2.cassa.CassaSeatOrder;
import server.protocol2.cassa.CassaTicket;
import server.protocol2.reporter.TicketObj;

/**
 * Tickets for the device and CassaUtil tests, and a run that records what the (stand-in) devices were asked.
 */
public class Fixtures {
    /**
     * A sold ticket of owner inn ("ООО inn") for event eventId; its total is price - discount + charge.
     */
    public static CassaTicket ticket(long id, String inn, long eventId, String price, String discount, String charge) {
        CassaActionEvent event = new CassaActionEvent(eventId, LocalDateTime.of(2024, 5, 1, 19, 0));
        CassaAction<CassaActionEvent> action = new CassaAction<>("Концерт", "ООО " + inn, inn, "+7 495 " + inn, List.of(event));
        BigDecimal p = new BigDecimal(price), d = new BigDecimal(discount), c = new BigDecimal(charge);
        return new CassaTicket(id, p, p.subtract(d).add(c), new CassaSeatOrder(d, c, action), TicketObj.HolderStatus.SOLD);
    }

    /**
     * Runs call with a future its listener ends through done, waits for it, and returns the error (if any)
     * followed by the device commands printed meanwhile.
     */
    public static String deviceRun(Consumer<CompletableFuture<Exception>> call) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            CompletableFuture<Exception> result = new CompletableFuture<>();
            call.accept(result);
            Exception e = result.get(10, TimeUnit.SECONDS);
            return (e == null ? "" : "error: " + e.getMessage() + "\n") + out.toString(StandardCharsets.UTF_8);
        } finally {
            System.setOut(old);
        }
    }

    /**
     * Ends a run with e (null for success); a listener called off the Swing thread ends it with an error.
     */
    public static void done(CompletableFuture<Exception> result, Exception e) {
        result.complete(SwingUtilities.isEventDispatchThread() ? e : new IllegalStateException("listener off the EDT"));
    }
}
