/*
 * Sends each request as an HTTP POST. The command goes in a Command header, the authorization
 * value in Authorization, and the serialized request as an octet-stream body. It reports back
 * through the Callback: WAITING once the request has gone out, RECEIVING when the reply begins,
 * then exactly one of onReply or onFailure. start() must be called before send, and tryStop shuts
 * the client down.
 */
package client.net2.jetty;

import client.net2.NetTransport;
import client.net2.listener.NetState;

import java.io.IOException;
import java.net.URI;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.Result;
import org.eclipse.jetty.client.util.BufferingResponseListener;
import org.eclipse.jetty.client.util.BytesContentProvider;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * HTTP POST over Jetty's HttpClient: the command and the session go in headers, the request in the body.
 */
public class JettyNetTransport implements NetTransport {
    /**
     * Replies are buffered in memory up to 64 MiB (67,108,864 bytes); a larger body fails the
     * exchange and reaches onFailure.
     */
    private static final int MAX_REPLY_BYTES = 64 * 1024 * 1024;
    private final HttpClient httpClient = new HttpClient();

    public JettyNetTransport() {
    }

    public JettyNetTransport(long connectTimeout) {
        httpClient.setConnectTimeout(connectTimeout);
    }

    public void setIdleTimeout(long idleTimeout) {
        httpClient.setIdleTimeout(idleTimeout);
    }

    public void start() throws Exception {
        httpClient.start();
    }

    /**
     * Errors on stopping are printed and swallowed, so shutdown code can call this without
     * handling exceptions.
     */
    public void tryStop() {
        try {
            httpClient.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void send(@NotNull URI uri, @NotNull String command, @Nullable String authorization, @NotNull byte[] body,
                     long timeout, @NotNull Callback callback) {
        // The timeout is in milliseconds and applies to the whole exchange, not just the
        // connection.
        httpClient.POST(uri)
                .header("Command", command)
                .header(HttpHeader.AUTHORIZATION, authorization)
                .content(new BytesContentProvider(body), "application/octet-stream")
                .timeout(timeout, TimeUnit.MILLISECONDS)
                .onRequestSuccess(request -> callback.onState(NetState.WAITING))
                .onResponseBegin(response -> callback.onState(NetState.RECEIVING))
                .send(new BufferingResponseListener(MAX_REPLY_BYTES) {
                    @Override
                    public void onComplete(Result result) {
                        if (result.isFailed()) {
                            callback.onFailure(result.getFailure());
                        } else if (result.getResponse().getStatus() != HttpStatus.OK_200) {
                            callback.onFailure(new IOException("HTTP " + result.getResponse().getStatus()));
                        } else {
                            // getDateField returns -1 when the Date header is missing, which
                            // becomes a null server time.
                            long date = result.getResponse().getHeaders().getDateField(HttpHeader.DATE.asString());
                            callback.onReply(getContent(), date < 0 ? null : Instant.ofEpochMilli(date));
                        }
                    }
                });
    }
}
