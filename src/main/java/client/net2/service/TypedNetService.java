/*
 * Holds the settings every request goes out with: server URI, transport, converter, request and
 * response classes, default timeout and event mode, plus one mutable session string. Instances
 * come only from Builder.build(), which copies the builder's values, so later builder calls leave
 * a built service unchanged. newBuilder() seeds a fresh builder from an existing service so a
 * caller can derive a variant, for example another URI through withUri, while the copy starts with
 * no authorization.
 */
package client.net2.service;

import client.net2.NetTransport;
import client.net2.listener.mode.EventMode;
import client.net2.onenio.OneNioDataConverter;

import java.net.URI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where and how the requests of its pools go: the server's URI, the transport, the converter, the
 * defaults of a request and the session (Authorization header) shared by every pool built on it.
 */
public class TypedNetService<Req, Resp> {
    private final @NotNull URI uri;
    private final @NotNull NetTransport transport;
    private final @NotNull OneNioDataConverter converter;
    private final @NotNull Class<Req> requestClass;
    private final @NotNull Class<Resp> responseClass;
    private final long defaultTimeout;
    private final @NotNull EventMode defaultEventMode;
    /**
     * Volatile so a value set by setAuthorization on one thread is seen by getAuthorization on any
     * other without locking; null means no session.
     */
    private volatile @Nullable String authorization;

    /**
     * Private so build() is the only way in; each field is read once here, so the service never
     * sees later changes to the builder.
     */
    private TypedNetService(@NotNull Builder<Req, Resp> builder) {
        uri = builder.uri;
        transport = builder.transport;
        converter = builder.converter;
        requestClass = builder.requestClass;
        responseClass = builder.responseClass;
        defaultTimeout = builder.defaultTimeout;
        defaultEventMode = builder.defaultEventMode;
    }

    @NotNull
    public URI getUri() {
        return uri;
    }

    @NotNull
    public NetTransport getTransport() {
        return transport;
    }

    @NotNull
    public OneNioDataConverter getConverter() {
        return converter;
    }

    @NotNull
    public Class<Resp> getResponseClass() {
        return responseClass;
    }

    public long getDefaultTimeout() {
        return defaultTimeout;
    }

    @NotNull
    public EventMode getDefaultEventMode() {
        return defaultEventMode;
    }

    @Nullable
    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(@Nullable String authorization) {
        this.authorization = authorization;
    }

    /**
     * A builder filled from this service; the session is not carried over.
     */
    @NotNull
    public Builder<Req, Resp> newBuilder() {
        // Passes the five constructor values and then the two defaults; the authorization is not
        // passed, so the new service starts with none.
        return new Builder<>(uri, transport, converter, requestClass, responseClass)
                .withDefaultTimeout(defaultTimeout)
                .withDefaultEventMode(defaultEventMode);
    }

    public static class Builder<Req, Resp> {
        /**
         * The only builder field besides the two defaults that can change after the constructor,
         * through withUri.
         */
        private @NotNull URI uri;
        private final @NotNull NetTransport transport;
        private final @NotNull OneNioDataConverter converter;
        private final @NotNull Class<Req> requestClass;
        private final @NotNull Class<Resp> responseClass;
        private long defaultTimeout = 30_000L;
        private @NotNull EventMode defaultEventMode = EventMode.STANDARD;

        public Builder(@NotNull URI uri, @NotNull NetTransport transport, @NotNull OneNioDataConverter converter,
                       @NotNull Class<Req> requestClass, @NotNull Class<Resp> responseClass) {
            this.uri = uri;
            this.transport = transport;
            this.converter = converter;
            this.requestClass = requestClass;
            this.responseClass = responseClass;
        }

        @NotNull
        public Builder<Req, Resp> withDefaultTimeout(long defaultTimeout) {
            this.defaultTimeout = defaultTimeout;
            return this;
        }

        @NotNull
        public Builder<Req, Resp> withDefaultEventMode(@NotNull EventMode defaultEventMode) {
            this.defaultEventMode = defaultEventMode;
            return this;
        }

        @NotNull
        public Builder<Req, Resp> withUri(@NotNull URI uri) {
            this.uri = uri;
            return this;
        }

        @NotNull
        public TypedNetService<Req, Resp> build() {
            return new TypedNetService<>(this);
        }
    }
}
