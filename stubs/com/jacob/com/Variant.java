package com.jacob.com;

/**
 * Stand-in for JACOB's Variant, a COM value seen from Java: JACOB bridges to Windows COM only, so
 * outside Windows this stand-in is used (see ActiveXComponent). It holds a Java value; an empty one reads as 0 or "".
 */
public class Variant {
    private final Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public int getInt() {
        return value == null ? 0 : ((Number) value).intValue();
    }

    public String getString() {
        return value == null ? "" : value.toString();
    }
}
