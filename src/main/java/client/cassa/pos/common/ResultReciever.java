package client.cassa.pos.common;

import java.util.concurrent.CountDownLatch;

/**
 * Carries one answer from the Swing thread back to a device task: the listener calls setResult,
 * and the task blocks in getResult until it has.
 */
public class ResultReciever<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T result;

    public void setResult(T result) {
        this.result = result;
        latch.countDown();
    }

    public T getResult() throws InterruptedException {
        latch.await();
        return result;
    }
}
