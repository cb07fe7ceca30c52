/*
 * Event for a failed request, carrying the request and the throwable that ended it.
 */
package client.net2.listener;

import client.net2.service.TypedNetPool;

import org.jetbrains.annotations.NotNull;

public class NetErrorEvent<Req, Resp> extends NetEvent<Req, Resp> {
    private final @NotNull Throwable error;

    public NetErrorEvent(@NotNull TypedNetPool.NetRequest<Req, Resp> source, @NotNull Throwable error) {
        super(source);
        this.error = error;
    }

    @NotNull
    public Throwable getError() {
        return error;
    }
}
