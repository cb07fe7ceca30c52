/*
 * Builds requests bound to one service and sends them, passing every callback to the request's own
 * listener and then to the pool's listeners. send serializes the request with the service's
 * converter and hands the bytes to the service's transport, with the service's URI and current
 * authorization. A reply is deserialized to the service's response class. Listeners see SENDING,
 * then the transport's states, then DONE followed by either onResult or onError, all delivered
 * through the request's EventMode.
 */
package client.net2.service;

import client.net2.NetTransport;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetListener;
import client.net2.listener.NetResultEvent;
import client.net2.listener.NetState;
import client.net2.listener.mode.EventMode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sends requests through one service. Every request is also reported to the pool's listeners.
 */
public class TypedNetPool<Req, Resp> {
    private final @NotNull TypedNetService<Req, Resp> service;
    /**
     * Copy-on-write, so listeners can be added while requests are being sent; send copies a
     * snapshot of this list for each request.
     */
    private final List<NetListener<Req, Resp>> poolListeners = new CopyOnWriteArrayList<>();

    public TypedNetPool(@NotNull TypedNetService<Req, Resp> service) {
        this.service = service;
    }

    @NotNull
    public TypedNetService<Req, Resp> getService() {
        return service;
    }

    public void addPoolListener(@NotNull NetListener<Req, Resp> listener) {
        poolListeners.add(listener);
    }

    /**
     * A new pool on the same service with the same pool listeners.
     */
    @NotNull
    public TypedNetPool<Req, Resp> duplicate() {
        return duplicate(service);
    }

    /**
     * A new pool on the given service with the same pool listeners.
     */
    @NotNull
    public TypedNetPool<Req, Resp> duplicate(@NotNull TypedNetService<Req, Resp> service) {
        TypedNetPool<Req, Resp> pool = new TypedNetPool<>(service);
        // The listeners are copied, so listeners added later to either pool do not reach the
        // other.
        pool.poolListeners.addAll(poolListeners);
        return pool;
    }

    @NotNull
    public NetRequest<Req, Resp> create(@NotNull String command, @NotNull Req request) {
        return new NetRequest<>(this, command, request);
    }

    /**
     * One request of a pool: set it up, then send it once.
     */
    public static class NetRequest<Req, Resp> {
        private final @NotNull TypedNetPool<Req, Resp> pool;
        private final @NotNull String command;
        private final @NotNull Req request;
        private @Nullable Object tag;
        private @NotNull EventMode eventMode;
        private long timeout;

        private NetRequest(@NotNull TypedNetPool<Req, Resp> pool, @NotNull String command, @NotNull Req request) {
            this.pool = pool;
            this.command = command;
            this.request = request;
            // Mode and timeout are taken from the service when the request is created; later
            // changes to the service's defaults do not affect this request.
            eventMode = pool.service.getDefaultEventMode();
            timeout = pool.service.getDefaultTimeout();
        }

        @NotNull
        public NetRequest<Req, Resp> tag(@Nullable Object tag) {
            this.tag = tag;
            return this;
        }

        @NotNull
        public NetRequest<Req, Resp> eventMode(@NotNull EventMode eventMode) {
            this.eventMode = eventMode;
            return this;
        }

        @NotNull
        public NetRequest<Req, Resp> timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        @NotNull
        public String getCommand() {
            return command;
        }

        @NotNull
        public Object getRequiredTag() {
            // Throws if tag() was never called with a non-null value.
            if (tag == null) throw new IllegalStateException("tag is not set");
            return tag;
        }

        public void send(@NotNull NetListener<Req, Resp> listener) {
            TypedNetService<Req, Resp> service = pool.service;
            // The request's own listener comes first, so it is told of every state before any pool
            // listener.
            List<NetListener<Req, Resp>> listeners = new ArrayList<>();
            listeners.add(listener);
            listeners.addAll(pool.poolListeners);
            // This one event object is reused for every state before DONE.
            NetEvent<Req, Resp> event = new NetEvent<>(this);
            notifyState(listeners, event, NetState.SENDING);
            byte[] body;
            try {
                // A serialization error is reported like any other error, as DONE then onError,
                // and nothing is sent.
                body = service.getConverter().toBytes(request);
            } catch (Exception e) {
                notifyError(listeners, e);
                return;
            }
            // The authorization is read at send time, so a token stored by a renewal applies to
            // every later request.
            service.getTransport().send(service.getUri(), command, service.getAuthorization(), body, timeout,
                    new NetTransport.Callback() {
                        @Override
                        public void onState(@NotNull NetState state) {
                            notifyState(listeners, event, state);
                        }

                        @Override
                        public void onReply(@NotNull byte[] body, @Nullable Instant serverTime) {
                            Resp response;
                            try {
                                // Deserialization runs on the transport's thread before dispatch,
                                // so listeners only ever receive decoded responses; a failure here
                                // becomes onError.
                                response = service.getConverter().fromBytes(body, service.getResponseClass());
                            } catch (Exception e) {
                                notifyError(listeners, e);
                                return;
                            }
                            NetResultEvent<Req, Resp> result = new NetResultEvent<>(NetRequest.this, response,
                                    new NetResultEvent.Telemetry(serverTime));
                            // Each listener gets DONE and then its result before the next listener
                            // is called.
                            eventMode.dispatch(() -> {
                                for (NetListener<Req, Resp> l : listeners) {
                                    l.onState(result, NetState.DONE);
                                    l.onResult(result);
                                }
                            });
                        }

                        @Override
                        public void onFailure(@NotNull Throwable error) {
                            notifyError(listeners, error);
                        }
                    });
        }

        private void notifyState(@NotNull List<NetListener<Req, Resp>> listeners, @NotNull NetEvent<Req, Resp> event,
                                 @NotNull NetState state) {
            // With EDT_INVOKE_LATER each notification is queued separately, and invokeLater keeps
            // their order, so listeners still see the states in sequence.
            eventMode.dispatch(() -> {
                for (NetListener<Req, Resp> l : listeners) l.onState(event, state);
            });
        }

        private void notifyError(@NotNull List<NetListener<Req, Resp>> listeners, @NotNull Throwable error) {
            // A new error event is made for each failure, so getError returns the throwable that
            // ended this attempt.
            NetErrorEvent<Req, Resp> event = new NetErrorEvent<>(this, error);
            eventMode.dispatch(() -> {
                for (NetListener<Req, Resp> l : listeners) {
                    l.onState(event, NetState.DONE);
                    l.onError(event);
                }
            });
        }
    }
}
