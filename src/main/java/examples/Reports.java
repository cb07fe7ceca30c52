/*
 * Builds four sample orders by hand, passes the same order and refund lists to three report forms
 * for a one-month filter, writes each form to an xlsx file in a folder and prints the formatted
 * sum of ticket totals over the period's orders. The order and ticket helpers fill every
 * constructor field from a few arguments, and all times are local times placed in one fixed zone
 * that is also given to each form.
 */
package examples;

import common.svg.PriceFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import report.forms.AFormFilter;
import report.forms.Form24;
import report.forms.Form26;
import report.forms.Form27;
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
import server.protocol2.reporter.SeatLocationObj;
import server.protocol2.reporter.TicketObj;

/**
 * Writes Form24, Form26 and Form27 for March 2024 to form24.xlsx, form26.xlsx and form27.xlsx in
 * the folder given as argument (target/reports by default).
 */
public class Reports {
    private static final ZoneId ZONE = ZoneId.of("Europe/Moscow");
    private static final ActionEventObj EVENT = new ActionEventObj(new GatewayObj(5, "Театральная касса"), "Москва",
            "Малый театр", new KindObj(1, "Спектакль"), "Ревизор", "ООО Театр", "7701234567",
            LocalDateTime.of(2024, 4, 20, 19, 0));
    private static final RAgent ALPHA = new RAgent(1, "Агент Альфа");
    private static final RAgent BETA = new RAgent(2, "Агент Бета");
    private static final RFrontend CASSA = new RFrontend(11, "Касса 1");
    private static final RFrontend SITE = new RFrontend(12, "Сайт");

    public static void main(String[] args) throws Exception {
        final File folder = new File(args.length > 0 ? args[0] : "target/reports");
        // Creates the folder only when it is not already a directory; if the path is a file or
        // mkdirs fails, the run stops before any form is built.
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IllegalStateException("no folder " + folder);

        // The value ticket() passes as the total is price minus discount plus charge: 1000 - 0 +
        // 100 = 1100 and 1500 - 150 + 150 = 1500; only the second gets the reduced-price label,
        // since its discount is above zero.
        final OrderObj sale = order(101, "2024-03-05T12:00", ALPHA, CASSA,
                ticket(1, 101, 1000, 0, 100, TicketObj.HolderStatus.SOLD, null),
                ticket(2, 101, 1500, 150, 150, TicketObj.HolderStatus.SOLD, null));
        final OrderObj refundInPeriod = order(102, "2024-03-10T15:30", BETA, SITE,
                ticket(3, 102, 2000, 0, 200, TicketObj.HolderStatus.REFUND, "2024-03-12T10:00"));
        // Its refund time lies after the filter's end, so it is in orderList but not in
        // refundList.
        final OrderObj refundAfterPeriod = order(103, "2024-03-20T18:00", ALPHA, CASSA,
                ticket(4, 103, 800, 0, 80, TicketObj.HolderStatus.REFUND, "2024-04-02T11:00"));
        // Placed before the filter's start and refunded inside it, so it appears only in
        // refundList, while refundInPeriod is in both lists.
        final OrderObj soldBefore = order(90, "2024-02-25T09:00", BETA, SITE,
                ticket(5, 90, 1200, 0, 120, TicketObj.HolderStatus.REFUND, "2024-03-03T13:00"));
        // orders of the period, earliest first; orders with a ticket refunded in the period
        final List<OrderObj> orderList = Arrays.asList(sale, refundInPeriod, refundAfterPeriod);
        final List<OrderObj> refundList = Arrays.asList(soldBefore, refundInPeriod);
        final Filter filter = new Filter(new ExcelPeriod(LocalDate.of(2024, 3, 1), LocalDate.of(2024, 3, 31)));
        final String sign = "Отчет составил: ____________ / Иванов И.И. /";

        write(new Form24(sign, filter, ZONE).generateData(orderList, refundList), new File(folder, "form24.xlsx"));
        write(new Form26(sign, filter, ZONE).generateData(orderList, refundList), new File(folder, "form26.xlsx"));
        write(new Form27(sign, filter, ZONE, true, true).generateData(orderList, refundList), new File(folder, "form27.xlsx"));

        // Sums getTotalPrice over every ticket in orderList, refunded ones included; soldBefore is
        // not counted because it is only in refundList.
        BigDecimal sold = BigDecimal.ZERO;
        for (OrderObj order : orderList) {
            for (TicketObj ticket : order.getTicketList()) sold = sold.add(ticket.getTotalPrice());
        }
        System.out.println("Заказы периода на " + new PriceFormatter(Locale.forLanguageTag("ru-RU")).format(sold));
    }

    /**
     * try-with-resources closes the file even if form.write throws, and the path is printed only
     * after a write that did not throw.
     */
    private static void write(AFormFilter<?> form, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            form.write(out);
        }
        System.out.println(file.getPath());
    }

    private static OrderObj order(long id, String date, RAgent agent, RFrontend frontend, TicketObj... tickets) {
        // The same instant is passed for both time arguments of the order; the text must be an ISO
        // local date-time with hours and minutes, or LocalDateTime.parse throws.
        final ZonedDateTime time = ZonedDateTime.of(LocalDateTime.parse(date), ZONE);
        // Contact fields come from the id: the phone ends in id % 100 without padding, so order
        // 101 ends in -1 and order 90 in -90.
        return new OrderObj(id, time, time, agent, frontend, new AcquiringObj(1, "Сбербанк"),
                new PaymentMethodObj(1, "Банковская карта"), "TR" + id, "оплачен", "buyer" + id + "@example.com",
                "+7 900 000-00-" + id % 100, Arrays.asList(tickets), Collections.emptyList());
    }

    private static TicketObj ticket(long id, long orderId, int price, int discount, int charge,
                                    TicketObj.HolderStatus status, @Nullable String refundDate) {
        return new TicketObj(id, orderId, EVENT, 1000 + id, new SeatLocationObj("Партер", "3", String.valueOf(id)),
                "Партер", "Полный", BigDecimal.valueOf(price), BigDecimal.valueOf(discount), discount > 0 ? "Льгота" : "",
                BigDecimal.valueOf(charge), BigDecimal.valueOf(price - discount + charge), status,
                refundDate == null ? null : ZonedDateTime.of(LocalDateTime.parse(refundDate), ZONE), "BC" + id);
    }
}
