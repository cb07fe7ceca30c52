/*
 * Immutable, serializable triple of text values that place a seat; they are stored and returned as
 * given, with no parsing or checks.
 */
package server.protocol2.reporter;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Where a seat is: sector, row and number.
 */
public class SeatLocationObj implements Serializable {
    @NotNull
    private final String sector;
    @NotNull
    private final String row;
    @NotNull
    private final String number;

    /**
     * Row and number are strings, so a value such as "12a" is kept as given; the class has no
     * equals, so two objects with equal parts still compare unequal.
     */
    public SeatLocationObj(@NotNull String sector, @NotNull String row, @NotNull String number) {
        this.sector = sector;
        this.row = row;
        this.number = number;
    }

    @NotNull
    public String getSector() {
        return sector;
    }

    @NotNull
    public String getRow() {
        return row;
    }

    @NotNull
    public String getNumber() {
        return number;
    }
}
