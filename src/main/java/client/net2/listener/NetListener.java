/*
 * Callbacks for one request: state changes, then either a decoded result or a failure.
 */
package client.net2.listener;

import org.jetbrains.annotations.NotNull;

public interface NetListener<Req, Resp> {
    void onState(@NotNull NetEvent<Req, Resp> event, @NotNull NetState state);

    void onResult(@NotNull NetResultEvent<Req, Resp> result);

    void onError(@NotNull NetErrorEvent<Req, Resp> error);
}
