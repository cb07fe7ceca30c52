/*
 * Wraps one POI sheet with a row cursor: createRow makes the row at the cursor and advances it,
 * incRowCurrentIndex skips a row, and a remembered index can be stored and read back later.
 * WrapRow asks it for cell styles, which are built from EStyle on first use and then reused.
 */
package excel.wraps;

import excel.enums.EStyle;

import java.util.EnumMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.PrintOrientation;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.Units;
import org.jetbrains.annotations.NotNull;

/**
 * A sheet written row by row from the current row index.
 */
public class WrapSheet {
    @NotNull
    private final Sheet sheet;
    /**
     * The cache belongs to this wrapper, so two WrapSheets on the same workbook each create their
     * own styles.
     */
    @NotNull
    private final Map<EStyle, CellStyle> styleMap = new EnumMap<>(EStyle.class);
    private int rowCurrentIndex;
    /**
     * Zero until setRowRememberIndex copies the cursor into it.
     */
    private int rowRememberIndex;

    public WrapSheet(@NotNull Sheet sheet) {
        this.sheet = sheet;
    }

    /**
     * Creates the row at the current index and moves the index to the next row.
     */
    @NotNull
    public WrapRow createRow() {
        return new WrapRow(this, sheet.createRow(rowCurrentIndex++));
    }

    public int getRowCurrentIndex() {
        return rowCurrentIndex;
    }

    public void incRowCurrentIndex() {
        rowCurrentIndex++;
    }

    public void setRowRememberIndex() {
        rowRememberIndex = rowCurrentIndex;
    }

    public int getRowRememberIndex() {
        return rowRememberIndex;
    }

    /**
     * One POI style per EStyle and workbook.
     */
    @NotNull
    CellStyle getCellStyle(@NotNull EStyle style) {
        return styleMap.computeIfAbsent(style, s -> s.createCellStyle(sheet.getWorkbook()));
    }

    /**
     * @param width in 1/256 of a character's width
     */
    public void setColumnWidth(int column, int width) {
        sheet.setColumnWidth(column, width);
    }

    public void setColumnPixel(int column, int pixels) {
        // Pixels times 256 divided by the default character width gives width units; the int
        // product is divided as a float and rounded to the nearest int.
        sheet.setColumnWidth(column, Math.round(pixels * 256 / Units.DEFAULT_CHARACTER_WIDTH));
    }

    public void addMergedRegion(int firstRow, int lastRow, int firstColumn, int lastColumn) {
        sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, firstColumn, lastColumn));
    }

    public void setOrientation(@NotNull PrintOrientation orientation) {
        // Any orientation other than LANDSCAPE sets portrait.
        sheet.getPrintSetup().setLandscape(orientation == PrintOrientation.LANDSCAPE);
    }

    @SuppressWarnings("deprecation")
    public void setMargin(short margin, double inches) {
        sheet.setMargin(margin, inches);
    }

    public void autoSizeColumn(int column) {
        sheet.autoSizeColumn(column);
    }
}
