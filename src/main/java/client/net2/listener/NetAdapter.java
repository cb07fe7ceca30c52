/*
 * Listener whose three callbacks do nothing; subclasses override only the ones they need.
 */
package client.net2.listener;

import org.jetbrains.annotations.NotNull;

public class NetAdapter<Req, Resp> implements NetListener<Req, Resp> {
    @Override
    public void onState(@NotNull NetEvent<Req, Resp> event, @NotNull NetState state) {
    }

    @Override
    public void onResult(@NotNull NetResultEvent<Req, Resp> result) {
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Req, Resp> error) {
    }
}
