package client.cassa.pos.sberbank.listener;

import org.jetbrains.annotations.NotNull;

public interface PinPadCheckListener extends PinPadListener {
    /**
     * The terminal's COM object could not be created (the bank's software is not installed).
     */
    void onUnexpectedError(@NotNull Exception e);
}
