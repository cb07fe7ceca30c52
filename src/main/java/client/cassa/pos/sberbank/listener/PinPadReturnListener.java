package client.cassa.pos.sberbank.listener;

import client.cassa.pos.common.ResultReciever;

import org.jetbrains.annotations.NotNull;

public interface PinPadReturnListener extends PinPadListener {
    /**
     * Called with the terminal's slip once the return has run; confirmReturn tells whether the
     * terminal approved it. The answer set on reciever (saved or not) decides whether the return
     * is confirmed or cancelled on the terminal.
     */
    void saveReturnOperation(@NotNull ResultReciever<Boolean> reciever, boolean confirmReturn, @NotNull String cheque);
}
