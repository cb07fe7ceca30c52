/*
 * Base event naming the request it belongs to; getCommand reads the command straight from that
 * request.
 */
package client.net2.listener;

import client.net2.service.TypedNetPool;

import org.jetbrains.annotations.NotNull;

public class NetEvent<Req, Resp> {
    private final @NotNull TypedNetPool.NetRequest<Req, Resp> source;

    public NetEvent(@NotNull TypedNetPool.NetRequest<Req, Resp> source) {
        this.source = source;
    }

    @NotNull
    public TypedNetPool.NetRequest<Req, Resp> getSource() {
        return source;
    }

    @NotNull
    public String getCommand() {
        return source.getCommand();
    }
}
