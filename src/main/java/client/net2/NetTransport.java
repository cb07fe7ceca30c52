package client.net2;

import client.net2.listener.NetState;

import java.net.URI;
import java.time.Instant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries a request's bytes to the server and the reply's bytes back.
 */
public interface NetTransport {
    void send(@NotNull URI uri, @NotNull String command, @Nullable String authorization, @NotNull byte[] body,
              long timeout, @NotNull Callback callback);

    /**
     * Called on the transport's own thread.
     */
    interface Callback {
        /**
         * WAITING once the request is sent, RECEIVING when the reply begins.
         */
        void onState(@NotNull NetState state);

        void onReply(@NotNull byte[] body, @Nullable Instant serverTime);

        void onFailure(@NotNull Throwable error);
    }
}
