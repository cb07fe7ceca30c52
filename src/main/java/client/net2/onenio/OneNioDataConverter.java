package client.net2.onenio;

import java.io.IOException;

import one.nio.serial.Serializer;

import org.jetbrains.annotations.NotNull;

/**
 * Objects to bytes and back with one-nio; the bytes carry the class descriptions, so another process
 * reads them (see server.protocol2.onenio.OneNioSerializer, which must be set up first).
 */
public class OneNioDataConverter {
    @NotNull
    public byte[] toBytes(@NotNull Object object) throws IOException {
        return Serializer.persist(object);
    }

    @NotNull
    public <T> T fromBytes(@NotNull byte[] bytes, @NotNull Class<T> type) throws IOException, ClassNotFoundException {
        return type.cast(Serializer.deserialize(bytes));
    }
}
