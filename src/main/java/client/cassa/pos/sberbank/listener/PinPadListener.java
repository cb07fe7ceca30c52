/*
 * Callbacks a pin pad operation uses to report success or failure.
 */
package client.cassa.pos.sberbank.listener;

import org.jetbrains.annotations.NotNull;

public interface PinPadListener {
    void onSuccess();

    void onError(@NotNull Exception e);
}
