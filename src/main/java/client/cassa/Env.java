/*
 * Holds the client's process-wide state in static fields: the network pool, the logged-in user,
 * the cashier, the work shift, fiscal data, readiness flags, and the main frames, all assigned by
 * other code after startup. The static initializer runs once on first use of the class and builds
 * the read-only pieces: window icons, date and time formatters, a template for date picker
 * settings, and the time zone. Callers that need a date picker use getRequestDatePickerSettings,
 * which hands out a configured copy of that template instead of the template itself.
 */
package client.cassa;

import client.component.ConsoleFrame;
import client.net2.service.TypedNetPool;
import client.utils.TodayHighlightPolicy;

import com.github.lgooddatepicker.components.DatePickerSettings;

import java.awt.Image;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.jetbrains.annotations.NotNull;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.cassa.CassaCashierWorkShift;
import server.protocol2.cassa.CassaFiscal;
import server.protocol2.cassa.CassaUser;
import server.protocol2.common.LoginUser;

public class Env {
    public static final String ver = "2.5";
    /**
     * Six window icons, from 16 to 256 pixels, so the windowing system can pick the size it needs;
     * the list is wrapped as unmodifiable.
     */
    public static final List<Image> frameIcons;
    public static final Currency RUB = Currency.getInstance("RUB");
    public static boolean testZone;
    public static boolean posReady;
    public static boolean kktReady;
    public static TypedNetPool<Request, Response> net;
    public static ConsoleFrame consoleFrame;
    public static LoginUser loginUser;
    public static List<CassaUser> frontendUserList;
    public static CassaUser cassaUser;
    public static CassaCashierWorkShift actualWorkShift;
    public static CassaFiscal fiscal;
    public static String serialNumberKKT;
    /**
     * Starts as an empty set rather than null, so readers can iterate it before any templates are
     * assigned.
     */
    public static @NotNull Set<String> templateSet = Collections.emptySet();
    public static Currency cartCurrency;
    public static final DateTimeFormatter requestDateFormatter;
    public static final DateTimeFormatter eventDateFormatter;
    public static final DateTimeFormatter eventTimeFormatter;
    public static final DateTimeFormatter eventDateTimeFormatter;
    /**
     * Template only; it stays private so no picker ever holds or changes it directly.
     */
    private static final DatePickerSettings requestDatePickerSettings;
    private static final TodayHighlightPolicy todayHighlightPolicy = new TodayHighlightPolicy();
    public static JFrame mainFrame;
    public static ZoneId zoneId;

    static {
        // A missing icon resource gives a null URL to ImageIcon, which fails here and makes the
        // whole class fail to initialize.
        frameIcons = Collections.unmodifiableList(new ArrayList<Image>(6) {{
            add(new ImageIcon(Env.class.getResource("/resources/icon16.png")).getImage());
            add(new ImageIcon(Env.class.getResource("/resources/icon32.png")).getImage());
            add(new ImageIcon(Env.class.getResource("/resources/icon48.png")).getImage());
            add(new ImageIcon(Env.class.getResource("/resources/icon64.png")).getImage());
            add(new ImageIcon(Env.class.getResource("/resources/icon128.png")).getImage());
            add(new ImageIcon(Env.class.getResource("/resources/icon256.png")).getImage());
        }});

        /* DATE FORMATTER INIT */
        {
            String requestDatePattern = "dd.MM.yyyy";
            // Lenient parsing lets numeric fields of other widths match, so "1.2.2024" parses like
            // "01.02.2024". Defaulting ERA to 1 supplies the common era, which the year-of-era
            // field "yyyy" needs to resolve into a date.
            DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder()
                    .parseLenient()
                    .parseCaseInsensitive()
                    .parseDefaulting(ChronoField.ERA, 1L);
            // The pattern is a non-empty literal, so appendPattern is the branch that runs; the
            // same holds for the three formatters below.
            if (requestDatePattern.isEmpty()) {
                builder.appendLocalized(FormatStyle.MEDIUM, null);
            } else {
                builder.appendPattern(requestDatePattern);
            }
            requestDateFormatter = builder.toFormatter();
            String eventDatePattern = "dd.MM.yyyy";
            builder = new DateTimeFormatterBuilder()
                    .parseLenient()
                    .parseCaseInsensitive()
                    .parseDefaulting(ChronoField.ERA, 1L);
            if (eventDatePattern.isEmpty()) {
                builder.appendLocalized(FormatStyle.MEDIUM, null);
            } else {
                builder.appendPattern(eventDatePattern);
            }
            eventDateFormatter = builder.toFormatter();
            String eventTimePattern = "HH:mm";
            builder = new DateTimeFormatterBuilder()
                    .parseLenient()
                    .parseCaseInsensitive();
            if (eventTimePattern.isEmpty()) {
                builder.appendLocalized(null, FormatStyle.SHORT);
            } else {
                builder.appendPattern(eventTimePattern);
            }
            eventTimeFormatter = builder.toFormatter();
            // Unlike the three above, this formatter comes from ofPattern, so it has none of the
            // lenient or case-insensitive parsing settings.
            String eventDateTimePattern = "dd.MM.yyyy HH:mm";
            if (eventDateTimePattern.isEmpty()) {
                eventDateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT);
            } else {
                eventDateTimeFormatter = DateTimeFormatter.ofPattern(eventDateTimePattern);
            }
        }

        /* DATEPICKER SETTINGS INIT */
        {
            requestDatePickerSettings = new DatePickerSettings();
            requestDatePickerSettings.setFormatForDatesCommonEra(requestDateFormatter);
            // No gap before the calendar button and no clear button, so a request date field
            // cannot be left empty through the button.
            requestDatePickerSettings.setGapBeforeButtonPixels(0);
            requestDatePickerSettings.setVisibleClearButton(false);
        }

        // Read once at class load, so a later change to the system default zone is not picked up
        // unless this field is reassigned.
        zoneId = ZoneId.systemDefault();
    }

    public static @NotNull DatePickerSettings getRequestDatePickerSettings() {
        // Each caller gets a new copy with today highlighted, and every copy shares one
        // TodayHighlightPolicy instance.
        DatePickerSettings settings = requestDatePickerSettings.copySettings();
        settings.setHighlightPolicy(todayHighlightPolicy);
        return settings;
    }

    private Env() {
    }
}
