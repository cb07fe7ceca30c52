package client.cassa;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The client's one scheduler (session renewal, delayed dialogs). Its thread is a daemon, so it never
 * keeps the program alive.
 */
public final class Executors {
    public static final ScheduledExecutorService scheduledExecutorService =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "scheduler");
                thread.setDaemon(true);
                return thread;
            });

    private Executors() {
    }

    public static void finish() {
        scheduledExecutorService.shutdownNow();
    }
}
