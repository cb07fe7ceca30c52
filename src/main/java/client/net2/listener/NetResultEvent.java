package client.net2.listener;

import client.net2.service.TypedNetPool;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NetResultEvent<Req, Resp> extends NetEvent<Req, Resp> {
    private final @NotNull Resp response;
    private final @NotNull Telemetry telemetry;

    public NetResultEvent(@NotNull TypedNetPool.NetRequest<Req, Resp> source, @NotNull Resp response,
                          @NotNull Telemetry telemetry) {
        super(source);
        this.response = response;
        this.telemetry = telemetry;
    }

    @NotNull
    public Resp getResponse() {
        return response;
    }

    @NotNull
    public Telemetry getTelemetry() {
        return telemetry;
    }

    /**
     * What the reply told about the exchange besides its body.
     */
    public static class Telemetry {
        private final @Nullable Instant serverTime;

        public Telemetry(@Nullable Instant serverTime) {
            this.serverTime = serverTime;
        }

        /**
         * The server's clock from the reply's Date header, null when the reply had none.
         */
        @Nullable
        public Instant getServerTime() {
            return serverTime;
        }
    }
}
