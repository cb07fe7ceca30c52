/*
 * A card-payment bank, held by id and name. getNone always returns one shared instance, with id 0
 * and the name "нет", that stands for no bank, so callers need not pass null.
 */
package server.protocol2.common;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * The bank that takes card payments.
 */
public class AcquiringObj implements Serializable {
    @NotNull
    private static final AcquiringObj NONE = new AcquiringObj(0, "нет");

    private final long id;
    @NotNull
    private final String name;

    public AcquiringObj(long id, @NotNull String name) {
        this.id = id;
        this.name = name;
    }

    @NotNull
    public static AcquiringObj getNone() {
        return NONE;
    }

    @NotNull
    public String getName() {
        return name;
    }
}
