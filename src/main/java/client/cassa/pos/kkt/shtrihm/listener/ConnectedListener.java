package client.cassa.pos.kkt.shtrihm.listener;

import org.jetbrains.annotations.NotNull;

public interface ConnectedListener {
    void onConnected();

    /**
     * The driver's COM object could not be created (the driver is not installed).
     */
    void onUnexpectedError(@NotNull Exception e);

    void onError(@NotNull Exception e);
}
