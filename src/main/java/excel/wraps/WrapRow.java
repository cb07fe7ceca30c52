package excel.wraps;

import excel.enums.EStyle;
import excel.interfaces.IFormula;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row written cell by cell from the left.
 */
public class WrapRow {
    @NotNull
    private final WrapSheet sheet;
    @NotNull
    private final Row row;
    private int cellIndex;

    WrapRow(@NotNull WrapSheet sheet, @NotNull Row row) {
        this.sheet = sheet;
        this.row = row;
    }

    @NotNull
    public WrapRow setHeightInPoints(float height) {
        row.setHeightInPoints(height);
        return this;
    }

    /**
     * An empty cell with the style.
     */
    @NotNull
    public WrapRow createCell(@Nullable EStyle style) {
        nextCell(style);
        return this;
    }

    /**
     * A formula, a number (int, long, BigDecimal ...) or else the value's text.
     */
    @NotNull
    public WrapRow createCell(@NotNull Object value, @Nullable EStyle style) {
        final Cell cell = nextCell(style);
        if (value instanceof IFormula) {
            cell.setCellFormula(((IFormula) value).getFormula());
        } else if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else {
            cell.setCellValue(value.toString());
        }
        return this;
    }

    /**
     * The value's text, even for a number.
     */
    @NotNull
    public WrapRow createCellString(@NotNull Object value, @Nullable EStyle style) {
        nextCell(style).setCellValue(value.toString());
        return this;
    }

    @NotNull
    private Cell nextCell(@Nullable EStyle style) {
        final Cell cell = row.createCell(cellIndex++);
        if (style != null) cell.setCellStyle(sheet.getCellStyle(style));
        return cell;
    }
}
