package client.cassa.pos.sberbank.listener;

import client.cassa.pos.common.ResultReciever;

import org.jetbrains.annotations.NotNull;

public interface PinPadPayListener extends PinPadListener {
    /**
     * Called with the terminal's slip once the payment has run; confirmPay tells whether the
     * terminal approved it. The answer set on reciever (saved or not) decides whether the payment
     * is confirmed or cancelled on the terminal.
     */
    void savePayOperation(@NotNull ResultReciever<Boolean> reciever, boolean confirmPay, @NotNull String cheque);
}
