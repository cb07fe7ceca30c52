/*
 * A payment method, held by id and name and equal by id only. getUnknown returns one shared
 * instance with id 0. Because equality is by id, any other object built with id 0 equals that
 * instance, whatever its name.
 */
package server.protocol2.common;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * How an order was paid; equal by id.
 */
public class PaymentMethodObj implements Serializable {
    @NotNull
    private static final PaymentMethodObj UNKNOWN = new PaymentMethodObj(0, "неизвестно");

    private final long id;
    @NotNull
    private final String name;

    public PaymentMethodObj(long id, @NotNull String name) {
        this.id = id;
        this.name = name;
    }

    @NotNull
    public static PaymentMethodObj getUnknown() {
        return UNKNOWN;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof PaymentMethodObj && id == ((PaymentMethodObj) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
