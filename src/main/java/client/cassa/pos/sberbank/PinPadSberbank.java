/*
 * Drives a Sberbank pin pad from one background worker and reports back on the Swing thread. Each
 * public method only queues a Callable. The worker builds a fresh COM object for that task alone
 * and releases it in finally, so no object is shared between tasks. Listener calls pass through
 * wrappers that repost them with invokeLater, so the caller's code never runs on the worker. Pay
 * and return add a handshake: the worker hands over the slip, then blocks on a ResultReciever
 * until the Swing side answers, and that answer picks the terminal's confirm or cancel function.
 */
package client.cassa.pos.sberbank;

import client.cassa.pos.common.ResultReciever;
import client.cassa.pos.sberbank.listener.PinPadCheckListener;
import client.cassa.pos.sberbank.listener.PinPadListener;
import client.cassa.pos.sberbank.listener.PinPadPayListener;
import client.cassa.pos.sberbank.listener.PinPadReturnListener;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Variant;

import java.math.BigDecimal;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * Static front end for a Sberbank pin pad driven through the bank's "SBRFSRV.Server" COM server via
 * JACOB. Each operation queues a task that creates its own COM object, sets the parameters with
 * SParam, runs the terminal function with NFun and releases the object in finally. Results reach
 * the caller's listener on the Swing event thread.
 */
public class PinPadSberbank {

    /**
     * Program id of the COM server; every task passes it to a new ActiveXComponent.
     */
    @NotNull private static final String SBERBANK_SRV = "SBRFSRV.Server";
    /**
     * Function codes passed to NFun, one per public operation; pay and return then send
     * FUN_CONFIRM or FUN_CANCEL.
     */
    private static final int FUN_CHECK = 13;
    private static final int FUN_PAY = 4000;
    private static final int FUN_RETURN = 4002;
    private static final int FUN_CLOSE_SHIFT = 6000;
    private static final int FUN_CONFIRM = 6001;
    private static final int FUN_CANCEL = 6004;
    /**
     * A single worker thread runs every terminal task in submission order. It ends when idle, so
     * the pin pad program (Test) exits once its dialog is closed.
     */
    @NotNull private static final ThreadPoolExecutor pinPadExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    static {
        // Lets even the single core thread die after one idle second. The default thread factory
        // makes non-daemon threads, so without this the idle worker would keep the JVM alive.
        pinPadExecutor.allowCoreThreadTimeOut(true);
    }

    private PinPadSberbank() {
    }

    /**
     * Connectivity probe: asks the terminal to test the pin pad.
     */
    public static void check(@NotNull PinPadCheckListener listener) {
        // The returned Future is dropped; call catches its own exceptions, so every outcome
        // reaches the listener instead.
        pinPadExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                final PinPadCheckListener listenerWrapper = getListenerWrapper(listener);
                ActiveXComponent sberbankOle;
                try {
                    // A creation failure is told apart here and goes to onUnexpectedError; the
                    // early return skips the finally below, where sberbankOle would have no value.
                    sberbankOle = new ActiveXComponent(SBERBANK_SRV);
                } catch (Exception e) {
                    listenerWrapper.onUnexpectedError(e);
                    return null;
                }
                try {
                    // A nonzero code makes checkResult throw, so onSuccess runs only on code 0.
                    checkResult(nFun(sberbankOle, FUN_CHECK), "проверка пин-пада");
                    listenerWrapper.onSuccess();
                } catch (Exception e) {
                    listenerWrapper.onError(e);
                } finally {
                    sberbankOle.safeRelease();
                }
                return null;
            }
        });
    }

    /**
     * Pays the amount by card. The slip goes to savePayOperation, and the worker waits for its
     * answer: a saved payment is confirmed on the terminal, an unsaved one is cancelled.
     */
    public static void pay(@NotNull PinPadPayListener listener, long orderId, @NotNull BigDecimal amount) {
        pinPadExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                // Starts null so the finally can tell whether creation produced an object; here a
                // creation failure goes to onError like any other error.
                ActiveXComponent sberbankOle = null;
                final PinPadPayListener listenerWrapper = getListenerWrapper(listener);
                try {
                    sberbankOle = new ActiveXComponent(SBERBANK_SRV);
                    // The amount must be set before NFun runs; for example 150.75 is sent as
                    // 15075.
                    sParam(sberbankOle, "Amount", getKopeyki(amount));
                    final int resultCode = nFun(sberbankOle, FUN_PAY);
                    final ResultReciever<Boolean> reciever = new ResultReciever<>();
                    // The slip is read right after the function, whether or not it was approved,
                    // and handed over with the approval flag.
                    listenerWrapper.savePayOperation(reciever, resultCode == 0, getCheque(sberbankOle));
                    // getResult blocks the worker until the Swing side calls setResult, so the
                    // listener must answer in every case or this task and every task queued after
                    // it wait.
                    confirmOrCancel(sberbankOle, resultCode, reciever.getResult(), "оплата заказа №" + orderId);
                    listenerWrapper.onSuccess();
                } catch (Exception e) {
                    listenerWrapper.onError(e);
                } finally {
                    if (sberbankOle != null) {
                        sberbankOle.safeRelease();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Returns the amount to the card, with the slip handled as in pay.
     */
    public static void returnPay(@NotNull PinPadReturnListener listener, @NotNull BigDecimal amount) {
        pinPadExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                ActiveXComponent sberbankOle = null;
                final PinPadReturnListener listenerWrapper = getListenerWrapper(listener);
                try {
                    sberbankOle = new ActiveXComponent(SBERBANK_SRV);
                    sParam(sberbankOle, "Amount", getKopeyki(amount));
                    final int resultCode = nFun(sberbankOle, FUN_RETURN);
                    final ResultReciever<Boolean> reciever = new ResultReciever<>();
                    listenerWrapper.saveReturnOperation(reciever, resultCode == 0, getCheque(sberbankOle));
                    // Same handshake as pay; the operation text carries no order number.
                    confirmOrCancel(sberbankOle, resultCode, reciever.getResult(), "возврат");
                    listenerWrapper.onSuccess();
                } catch (Exception e) {
                    listenerWrapper.onError(e);
                } finally {
                    if (sberbankOle != null) {
                        sberbankOle.safeRelease();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Closes the terminal's day (totals reconciliation).
     */
    public static void closeShift(@NotNull PinPadListener listener) {
        pinPadExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                ActiveXComponent sberbankOle = null;
                final PinPadListener listenerWrapper = getListenerWrapper(listener);
                try {
                    sberbankOle = new ActiveXComponent(SBERBANK_SRV);
                    // No parameters and no handshake: one function, and its code decides success.
                    checkResult(nFun(sberbankOle, FUN_CLOSE_SHIFT), "закрытие смены");
                    listenerWrapper.onSuccess();
                } catch (Exception e) {
                    listenerWrapper.onError(e);
                } finally {
                    if (sberbankOle != null) {
                        sberbankOle.safeRelease();
                    }
                }
                return null;
            }
        });
    }

    /**
     * A declined operation ends in an error once its slip was handed over; an approved one is
     * confirmed when it was saved and cancelled when not.
     */
    private static void confirmOrCancel(@NotNull ActiveXComponent sberbankOle, int resultCode, boolean saved, @NotNull String operation) throws Exception {
        // A declined code throws here first, so neither confirm nor cancel is sent for it.
        checkResult(resultCode, operation);
        if (!saved) {
            // If the cancel itself fails, its error is thrown instead of the one about the unsaved
            // operation.
            checkResult(nFun(sberbankOle, FUN_CANCEL), operation + ": отмена");
            throw new Exception(operation + ": операция не сохранена и отменена");
        }
        // Reached only when the terminal approved and the caller saved; a failed confirm still
        // throws, so onSuccess is skipped.
        checkResult(nFun(sberbankOle, FUN_CONFIRM), operation + ": подтверждение");
    }

    /**
     * Sets one named integer parameter on the COM object, ahead of the function that reads it.
     */
    private static void sParam(@NotNull ActiveXComponent sberbankOle, @NotNull String name, int value) {
        sberbankOle.invoke("SParam", new Variant(name), new Variant(value));
    }

    /**
     * Runs a terminal function and returns its result code, 0 for success.
     */
    private static int nFun(@NotNull ActiveXComponent sberbankOle, int function) {
        // The Variant that NFun returns is read as an int result code.
        return sberbankOle.invoke("NFun", new Variant(function)).getInt();
    }

    private static void checkResult(int resultCode, @NotNull String operation) throws Exception {
        // For example, code 4 gives a message that starts with "(4) " and then the operation text.
        if (resultCode != 0) {
            throw new Exception("(" + resultCode + ") " + operation + ": операция не выполнена");
        }
    }

    @NotNull
    private static String getCheque(@NotNull ActiveXComponent sberbankOle) {
        // The slip is read as the string parameter "Cheque", which only makes sense after NFun has
        // run.
        return sberbankOle.invoke("GParamString", new Variant("Cheque")).getString();
    }

    /**
     * The terminal takes the amount in kopeyki; a fraction of a kopeyka throws ArithmeticException.
     */
    private static int getKopeyki(@NotNull BigDecimal amount) {
        // For example, 12.5 becomes 1250; an amount above Integer.MAX_VALUE kopeyki also throws
        // ArithmeticException, which the task reports through onError.
        return amount.movePointRight(2).intValueExact();
    }

    /**
     * Each overload wraps one listener type. Every method reposts the call with invokeLater and
     * returns at once, so callbacks run on the event thread in the order the worker made them.
     */
    private static PinPadCheckListener getListenerWrapper(@NotNull final PinPadCheckListener listener) {
        return new PinPadCheckListener() {
            @Override
            public void onSuccess() {
                SwingUtilities.invokeLater(listener::onSuccess);
            }

            @Override
            public void onError(@NotNull final Exception e) {
                SwingUtilities.invokeLater(() -> listener.onError(e));
            }

            @Override
            public void onUnexpectedError(@NotNull final Exception e) {
                SwingUtilities.invokeLater(() -> listener.onUnexpectedError(e));
            }
        };
    }

    private static PinPadPayListener getListenerWrapper(@NotNull final PinPadPayListener listener) {
        return new PinPadPayListener() {
            @Override
            public void savePayOperation(@NotNull final ResultReciever<Boolean> reciever, final boolean confirmPay, @NotNull final String cheque) {
                // The reciever passes through unchanged, so a setResult made on the event thread
                // releases the worker waiting in getResult.
                SwingUtilities.invokeLater(() -> listener.savePayOperation(reciever, confirmPay, cheque));
            }

            @Override
            public void onSuccess() {
                SwingUtilities.invokeLater(listener::onSuccess);
            }

            @Override
            public void onError(@NotNull final Exception e) {
                SwingUtilities.invokeLater(() -> listener.onError(e));
            }
        };
    }

    private static PinPadReturnListener getListenerWrapper(@NotNull final PinPadReturnListener listener) {
        return new PinPadReturnListener() {
            @Override
            public void saveReturnOperation(@NotNull final ResultReciever<Boolean> reciever, final boolean confirmReturn, @NotNull final String cheque) {
                // Works as in the pay wrapper: the worker stays blocked until this listener sets
                // the reciever's result.
                SwingUtilities.invokeLater(() -> listener.saveReturnOperation(reciever, confirmReturn, cheque));
            }

            @Override
            public void onSuccess() {
                SwingUtilities.invokeLater(listener::onSuccess);
            }

            @Override
            public void onError(@NotNull final Exception e) {
                SwingUtilities.invokeLater(() -> listener.onError(e));
            }
        };
    }

    private static PinPadListener getListenerWrapper(@NotNull final PinPadListener listener) {
        return new PinPadListener() {
            @Override
            public void onSuccess() {
                // Holds no state of its own, so a new wrapper per task is enough and nothing is
                // shared between tasks.
                SwingUtilities.invokeLater(listener::onSuccess);
            }

            @Override
            public void onError(@NotNull final Exception e) {
                SwingUtilities.invokeLater(() -> listener.onError(e));
            }
        };
    }
}
