/*
 * Turns each constant's name into a POI CellStyle: createCellStyle splits the name on underscores
 * and reads font, fill, alignment, borders, wrapping and number format from the words it finds, so
 * a new style needs only a correctly worded constant. Each call creates a new Font and CellStyle
 * in the workbook, so callers keep the result instead of calling it per cell.
 */
package excel.enums;

import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.jetbrains.annotations.NotNull;

/**
 * Cell styles of the reports. The name gives the style: SMALL (Arial 8 pt), CALIBRI_8 or else Arial 10 pt
 * font; BOLD or NORMAL weight; grey fill 242, 216 or 191; horizontal then vertical alignment;
 * THIN borders; WRAP; MONEY format.
 */
public enum EStyle {
    SMALL_NORMAL_CENTER_CENTER_WRAP,
    SMALL_NORMAL_242_CENTER_CENTER,
    SMALL_NORMAL_242_CENTER_CENTER_MONEY,
    SMALL_NORMAL_242_CENTER_JUSTIFY,
    SMALL_BOLD_216,
    SMALL_BOLD_216_MONEY,
    CALIBRI_8_NORMAL_THIN_CENTER_CENTER_WRAP,
    CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER,
    CALIBRI_8_NORMAL_GREY_242_THIN_CENTER_CENTER_MONEY,
    CALIBRI_8_NORMAL_GREY_242_THIN_LEFT_CENTER,
    NORMAL_JUSTIFY_TOP,
    NORMAL_242,
    NORMAL_242_MONEY,
    BOLD_242_LEFT_TOP,
    BOLD_216,
    BOLD_216_MONEY,
    BOLD_191;

    @NotNull
    public CellStyle createCellStyle(@NotNull Workbook workbook) {
        final List<String> parts = Arrays.asList(name().split("_"));
        final Font font = workbook.createFont();
        font.setFontName(parts.contains("CALIBRI") ? "Calibri" : "Arial");
        // CALIBRI_8 gets 8 pt through the word "8"; a name with neither 8 nor SMALL gets 10 pt.
        font.setFontHeightInPoints((short) (parts.contains("8") || parts.contains("SMALL") ? 8 : 10));
        font.setBold(parts.contains("BOLD"));
        final CellStyle style = workbook.createCellStyle();
        style.setFont(font);
        for (String grey : new String[]{"242", "216", "191"}) {
            if (parts.contains(grey)) {
                // 242 overflows byte to -14, whose bit pattern is the unsigned colour byte 242, so
                // red, green and blue are each 242; the word GREY itself is never checked.
                final byte level = (byte) Integer.parseInt(grey);
                style.setFillForegroundColor(new XSSFColor(new byte[]{level, level, level}, null));
                style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            }
        }
        // the first alignment word is horizontal, the second vertical
        final List<String> alignment = parts.stream()
                .filter(part -> part.equals("LEFT") || part.equals("CENTER") || part.equals("JUSTIFY") || part.equals("TOP"))
                .toList();
        // Words keep their name order, so NORMAL_JUSTIFY_TOP gives horizontal JUSTIFY and vertical
        // TOP. A horizontal word must come first, since HorizontalAlignment has no TOP and valueOf
        // would throw IllegalArgumentException; a name with none of these words keeps POI's
        // default alignment.
        if (alignment.size() > 0) style.setAlignment(HorizontalAlignment.valueOf(alignment.get(0)));
        if (alignment.size() > 1) style.setVerticalAlignment(VerticalAlignment.valueOf(alignment.get(1)));
        if (parts.contains("THIN")) {
            style.setBorderTop(BorderStyle.THIN);
            style.setBorderBottom(BorderStyle.THIN);
            style.setBorderLeft(BorderStyle.THIN);
            style.setBorderRight(BorderStyle.THIN);
        }
        style.setWrapText(parts.contains("WRAP"));
        // getFormat returns the index of the format string, adding it to the workbook when it is
        // not there yet.
        if (parts.contains("MONEY")) style.setDataFormat(workbook.createDataFormat().getFormat("#,##0.00"));
        return style;
    }
}
