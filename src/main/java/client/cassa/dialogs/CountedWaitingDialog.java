package client.cassa.dialogs;

import client.component.WaitingDialog;

import java.util.concurrent.atomic.AtomicInteger;

public final class CountedWaitingDialog {
    private final AtomicInteger concurrentOperations;
    private final WaitingDialog waitingDialog;

    /**
    * WaitingDialog wrapper implementing manage by count of in process concurrentOperations.
    * The main goal is to show WaitingDialog with set of operations until last not ended one.
    */
    public CountedWaitingDialog(WaitingDialog waitingDialog) {
        this.concurrentOperations = new AtomicInteger(0);
        this.waitingDialog = waitingDialog;
    }

    public void show() {
        // Nothing is shown when no operation is counted, and a visible dialog is not shown again.
        if (concurrentOperations.get() > 0 && !waitingDialog.isVisible()) waitingDialog.setVisible(true);
    }

    public void operationStarted() {
        concurrentOperations.incrementAndGet();
    }

    public void operationEnd() {
        // The count never goes below zero; an unmatched end is reported instead of decremented.
        if (concurrentOperations.get() > 0) {
            int value = concurrentOperations.decrementAndGet();
            // The dialog is hidden only when the last overlapping operation ends.
            if (value == 0) waitingDialog.setVisible(false);
        } else System.err.println("Wrong behavior. Amount started operations less than ended");
    }
}
