/*
 * Builds the fixture for the form tests: three March orders and two refund orders sharing one
 * event, two agents and two frontends, all in the Moscow zone. It also provides helpers that
 * render a form to an in-memory XLSX and find rows and column values in the result. Order 102 is a
 * single shared instance placed in both lists, so one ticket appears both as a sale and as a
 * refund. write saves the workbook and reads it back, so tests see what a saved file holds,
 * including formula text.
 */
package report.forms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import report.models.ExcelPeriod;
import report.models.Filter;

import server.protocol2.common.AcquiringObj;
import server.protocol2.common.GatewayObj;
import server.protocol2.common.KindObj;
import server.protocol2.common.PaymentMethodObj;
import server.protocol2.reporter.ActionEventObj;
import server.protocol2.reporter.OrderObj;
import server.protocol2.reporter.RAgent;
import server.protocol2.reporter.RFrontend;
import server.protocol2.reporter.TicketObj;
import server.protocol2.reporter.TicketObj.HolderStatus;

/**
 * March 2024 orders of two agents, and the sheets the forms write for them.
 */
final class ReportData {
    static final ZoneId ZONE = ZoneId.of("Europe/Moscow");
    /**
     * Both period days are included; Form26 prints the period as 01.03.2024 00:00:00 to 31.03.2024
     * 23:59:59.
     */
    static final Filter MARCH = new Filter(new ExcelPeriod(LocalDate.of(2024, 3, 1), LocalDate.of(2024, 3, 31)));
    private static final ActionEventObj EVENT = new ActionEventObj(new GatewayObj(5, "ВБС"), "Москва", "Театр",
            new KindObj(1, "Спектакль"), "Ревизор", "ООО Театр", "7701", LocalDateTime.of(2024, 4, 20, 19, 0));
    private static final RAgent ALPHA = new RAgent(1, "Альфа");
    private static final RAgent BETA = new RAgent(2, "Бета");
    private static final RFrontend CASSA = new RFrontend(11, "Касса");
    private static final RFrontend SITE = new RFrontend(12, "Сайт");
    /**
     * Ticket 3's total is 2000 - 0 + 200 = 2200, and its refund falls inside March.
     */
    private static final OrderObj REFUNDED_IN_MARCH = order(102, "2024-03-10T15:30", ALPHA, SITE,
            ticket(3, 2000, 0, 200, HolderStatus.REFUND, "2024-03-12T10:00"));

    private ReportData() {
    }

    /**
     * Tickets 1, 2 sold, 3 refunded in March, 4 refunded in April; earliest first.
     */
    static List<OrderObj> orders() {
        // Orders 101 and 103 belong to Beta at the cassa, and order 102 belongs to Alpha on the
        // site.
        return Arrays.asList(
                order(101, "2024-03-05T12:00", BETA, CASSA,
                        ticket(1, 1000, 0, 100, HolderStatus.SOLD, null),
                        ticket(2, 1500, 150, 150, HolderStatus.SOLD, null)),
                REFUNDED_IN_MARCH,
                order(103, "2024-03-20T18:00", BETA, CASSA, ticket(4, 800, 0, 80, HolderStatus.REFUND, "2024-04-02T11:00")));
    }

    /**
     * Orders with a ticket refunded in March: ticket 5 sold in February, and ticket 3.
     */
    static List<OrderObj> refunds() {
        return Arrays.asList(order(90, "2024-02-25T09:00", ALPHA, SITE,
                ticket(5, 1200, 0, 120, HolderStatus.REFUND, "2024-03-03T13:00")), REFUNDED_IN_MARCH);
    }

    private static OrderObj order(long id, String date, RAgent agent, RFrontend frontend, TicketObj... tickets) {
        // The date text is read as local time in the Moscow zone and passed as both times of the
        // order.
        final ZonedDateTime time = ZonedDateTime.of(LocalDateTime.parse(date), ZONE);
        return new OrderObj(id, time, time, agent, frontend, AcquiringObj.getNone(), new PaymentMethodObj(1, "Карта"),
                "", "", "", "", Arrays.asList(tickets), Collections.emptyList());
    }

    private static TicketObj ticket(long id, int price, int discount, int charge, HolderStatus status, String refundDate) {
        // The ticket id fills several id fields, and the total is price - discount + charge; for
        // example, ticket 2 gives 1500 - 150 + 150 = 1500.
        return new TicketObj(id, id, EVENT, id, null, "", "", BigDecimal.valueOf(price), BigDecimal.valueOf(discount), "",
                BigDecimal.valueOf(charge), BigDecimal.valueOf(price - discount + charge), status,
                refundDate == null ? null : ZonedDateTime.of(LocalDateTime.parse(refundDate), ZONE), "");
    }

    static Sheet write(AFormFilter<?> form) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        form.write(out);
        // Reading the bytes back yields the first sheet as a file reader would see it.
        return new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
    }

    /**
     * Index of the first row whose first cell holds the text.
     */
    static int rowOf(Sheet sheet, String first) {
        for (Row row : sheet) {
            // Rows without a first cell are skipped; a numeric cell reads as text such as "1.0",
            // so callers match that form.
            if (row.getCell(0) != null && row.getCell(0).toString().equals(first)) return row.getRowNum();
        }
        // The error message is the text that was not found.
        throw new AssertionError(first);
    }

    /**
     * The column's cells in the rows, e.g. "1.0,,3.0".
     */
    static String column(Sheet sheet, int firstRow, int lastRow, int column) {
        final StringJoiner joiner = new StringJoiner(",");
        // Both row bounds are included, and each cell's text is joined with commas.
        for (int i = firstRow; i <= lastRow; i++) joiner.add(sheet.getRow(i).getCell(column).toString());
        return joiner.toString();
    }
}
