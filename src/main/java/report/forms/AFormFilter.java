/*
 * Builds an .xlsx report, one new workbook per write call. A form subclass hands over its data
 * through setData and draws its table in fillSheet, while this base writes the lines around the
 * table. write fills the header, then writes the form title, the optional subtitle and one merged
 * line per header entry, then the subclass table, then the optional sign, and streams the workbook
 * to the caller's output. The header lines sit in a per-instance EnumMap that subclasses reach
 * through getHeader, so an override of fillHeader can add or remove lines. Until setData runs,
 * data is null and is passed to fillSheet as it is.
 */
package report.forms;

import excel.wraps.WrapSheet;

import java.io.IOException;
import java.io.OutputStream;
import java.time.ZoneId;
import java.util.EnumMap;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import report.enums.EForm;
import report.enums.EHeader;
import report.models.ExcelPeriod;
import report.models.Filter;
import report.utils.DateFormats;

/**
 * A report written as an .xlsx sheet: the title, the header lines, the form's table, the sign.
 */
public abstract class AFormFilter<T> {

    /**
     * Title, header and sign lines are merged over this many columns, so autoSizeColumn leaves
     * them out.
     */
    private static final int LINE_COLUMNS = 8;
    /**
     * The value written for every header line that the filter does not narrow.
     */
    @NotNull
    private static final String ALL = "все";

    @NotNull
    private final EForm form;
    @Nullable
    private final String subtitle;
    @Nullable
    private final String sign;
    @NotNull
    private final Filter filter;
    @NotNull
    private final ZoneId zoneId;
    private final boolean charge;
    private final boolean discount;
    @NotNull
    private final Header header = new Header();
    /**
     * Only write reads this, and only setData sets it, so a later setData replaces what the next
     * write shows.
     */
    private T data;

    /**
     * A null filter is no filter (all time), a null zone the system's one, a null charge or
     * discount false.
     */
    protected AFormFilter(@NotNull EForm form, @Nullable String subtitle, @Nullable String sign,
                          @Nullable Filter filter, @Nullable ZoneId zoneId,
                          @Nullable Boolean charge, @Nullable Boolean discount) {
        this.form = form;
        this.subtitle = subtitle;
        this.sign = sign;
        // A Filter with no period stands for all time, so fillHeader writes "за все время" as the
        // period line.
        this.filter = (filter != null ? filter : new Filter(null));
        // The zone is only shown in the period line: the period bounds are zone-less LocalDateTime
        // values, formatted as they are, with this id appended in brackets.
        this.zoneId = (zoneId != null ? zoneId : ZoneId.systemDefault());
        this.charge = Boolean.TRUE.equals(charge);
        this.discount = Boolean.TRUE.equals(discount);
    }

    /**
     * The filter chooses only the period, so the report takes every organizer, action, agent and status.
     */
    protected void fillHeader() {
        final ExcelPeriod period = filter.getPeriod();
        // Each bound is written as dd.MM.yyyy HH:mm:ss. The end shows 23:59:59 because ExcelPeriod
        // sets it to LocalTime.MAX and the pattern drops the fraction of a second. Each add
        // returns the same Header, so the calls chain.
        header.add(EHeader.PERIOD, period == null ? "за все время"
                : period.getFrom().format(DateFormats.zonedDateTimeFormatter) + " - "
                + period.getTo().format(DateFormats.zonedDateTimeFormatter) + " (" + zoneId.getId() + ")")
                .add(EHeader.ORGANIZER, ALL)
                .add(EHeader.ACTION, ALL)
                .add(EHeader.ACTION_EVENT, ALL)
                .add(EHeader.SYSTEM, ALL)
                .add(EHeader.GATEWAY, ALL)
                .add(EHeader.AGENT, ALL)
                .add(EHeader.FRONTEND, ALL)
                .add(EHeader.ALL_STATUSES, true)
                .add(EHeader.FULL_REPORT, true);
    }

    protected abstract void fillSheet(@NotNull WrapSheet sheet, @NotNull T data);

    /**
     * Writes the report with the data last set (by the form's generateData).
     */
    public void write(@NotNull OutputStream out) throws IOException {
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            final WrapSheet sheet = new WrapSheet(workbook.createSheet());
            // fillHeader runs again on every write. add replaces the value by key, so writing
            // twice does not double the lines.
            fillHeader();
            writeLine(sheet, form.getTitle());
            if (subtitle != null) writeLine(sheet, subtitle);
            // An EnumMap iterates in EHeader declaration order, not insertion order, so the enum
            // fixes the order of the header lines.
            for (Map.Entry<EHeader, String> entry : header.lineMap.entrySet()) {
                writeLine(sheet, entry.getKey().getTitle() + ": " + entry.getValue());
            }
            sheet.incRowCurrentIndex();
            fillSheet(sheet, data);
            if (sign != null) {
                sheet.incRowCurrentIndex();
                writeLine(sheet, sign);
            }
            // The workbook is written before the try block closes it, and out is not closed here,
            // so the caller keeps ownership of the stream.
            workbook.write(out);
        }
    }

    private static void writeLine(@NotNull WrapSheet sheet, @NotNull String text) {
        // Merges columns 0 to LINE_COLUMNS - 1 (0 to 7) of the row at the current index, which is
        // read before createRow is called.
        sheet.addMergedRegion(sheet.getRowCurrentIndex(), sheet.getRowCurrentIndex(), 0, LINE_COLUMNS - 1);
        sheet.createRow().createCell(text, null);
    }

    @NotNull
    protected Header getHeader() {
        return header;
    }

    @NotNull
    protected Filter getFilter() {
        return filter;
    }

    @NotNull
    protected ZoneId getZoneId() {
        return zoneId;
    }

    protected boolean isCharge() {
        return charge;
    }

    protected boolean isDiscount() {
        return discount;
    }

    protected void setData(@NotNull T data) {
        this.data = data;
    }

    /**
     * Header lines by kind, written in the order of EHeader.
     */
    protected static class Header {
        @NotNull
        private final Map<EHeader, String> lineMap = new EnumMap<>(EHeader.class);

        @NotNull
        public Header add(@NotNull EHeader line, @NotNull String value) {
            lineMap.put(line, value);
            return this;
        }

        @NotNull
        public Header add(@NotNull EHeader line, boolean value) {
            return add(line, value ? "да" : "нет");
        }

        @NotNull
        public Header remove(@NotNull EHeader line) {
            lineMap.remove(line);
            return this;
        }
    }
}
