/*
 * Wraps a listener so that a thread can block until the request has finished. onResult and onError
 * count down a one-shot latch after the delegate has run, even if the delegate throws.
 * awaitUninterruptibly waits for that latch, and state callbacks pass straight through.
 */
package client.net2.listener;

import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards to its delegate and lets a thread wait until the result or the error has arrived.
 */
public class LatchNetListener<Req, Resp> implements NetListener<Req, Resp> {
    private final @NotNull NetListener<Req, Resp> delegate;
    private final CountDownLatch latch = new CountDownLatch(1);

    public LatchNetListener(@NotNull NetListener<Req, Resp> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onState(@NotNull NetEvent<Req, Resp> event, @NotNull NetState state) {
        delegate.onState(event, state);
    }

    @Override
    public void onResult(@NotNull NetResultEvent<Req, Resp> result) {
        try {
            delegate.onResult(result);
        } finally {
            // This runs in finally, so a throwing delegate cannot leave the waiting thread blocked
            // forever.
            latch.countDown();
        }
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Req, Resp> error) {
        try {
            delegate.onError(error);
        } finally {
            latch.countDown();
        }
    }

    /**
     * Goes on waiting through interrupts, then sets the interrupt flag again so the caller can
     * still see it.
     */
    public void awaitUninterruptibly() {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
    }
}
