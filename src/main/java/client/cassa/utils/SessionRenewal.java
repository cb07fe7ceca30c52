/*
 * Keeps the session alive by asking the server for a new token before the current one runs out.
 * scheduleRefresh starts the cycle. refresh sends REFRESH_TOKEN through the pool. On success it
 * stores the new bearer token on the pool's service and schedules the next round with the duration
 * the server returned. An unsuccessful response or a network error opens the login dialog instead,
 * which ends the cycle.
 */
package client.cassa.utils;

import client.cassa.Env;
import client.cassa.dialogs.AuthDialog;
import client.net2.listener.NetAdapter;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetResultEvent;
import client.net2.service.TypedNetPool;

import java.time.Duration;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

import server.protocol2.Request;
import server.protocol2.Response;

/**
 * Renews the session before it ends. The new token goes to the pool's service, which every pool
 * built on it shares; when renewal fails the user logs in again in AuthDialog.
 */
public class SessionRenewal {
    private SessionRenewal() {
    }

    /**
     * Renews after four fifths of the session time.
     */
    public static void scheduleRefresh(@NotNull TypedNetPool<Request, Response> pool, @NotNull Duration sessionTime,
                                       @NotNull ScheduledExecutorService scheduler) {
        // Example: a 30-minute session of 1,800,000 ms gives 1,440,000 ms, that is 24 minutes,
        // leaving a fifth of the time for the renewal request.
        long delay = sessionTime.toMillis() * 4 / 5;
        scheduler.schedule(() -> refresh(pool, scheduler), delay, TimeUnit.MILLISECONDS);
    }

    private static void refresh(@NotNull TypedNetPool<Request, Response> pool, @NotNull ScheduledExecutorService scheduler) {
        pool.create("REFRESH_TOKEN", Request.empty()).send(new NetAdapter<Request, Response>() {
            @Override
            public void onResult(@NotNull NetResultEvent<Request, Response> result) {
                if (!result.getResponse().isSuccess()) {
                    requestAuth(pool, scheduler);
                    return;
                }
                // A successful reply carries the new token at index 0 and the next session length,
                // a Duration, at index 1.
                Object[] data = (Object[]) result.getResponse().getData();
                pool.getService().setAuthorization("Bearer " + data[0]);
                // Each success schedules exactly one next refresh, so the chain goes on only while
                // renewals keep succeeding.
                scheduleRefresh(pool, (Duration) data[1], scheduler);
            }

            @Override
            public void onError(@NotNull NetErrorEvent<Request, Response> error) {
                requestAuth(pool, scheduler);
            }
        });
    }

    private static void requestAuth(@NotNull TypedNetPool<Request, Response> pool, @NotNull ScheduledExecutorService scheduler) {
        // The dialog is Swing UI, so it is built on the event thread rather than on the network
        // thread that runs these callbacks.
        SwingUtilities.invokeLater(() -> new AuthDialog(Env.mainFrame, pool, scheduler).setVisible(true));
    }
}
