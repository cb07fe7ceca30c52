/*
 * Callbacks for opening the cashier's shift: success, or the failure that stopped it.
 */
package client.cassa.pos.kkt.shtrihm.listener;

import org.jetbrains.annotations.NotNull;

public interface OpenCashierShiftListener {
    void onCashierShiftOpened();

    void onError(@NotNull Exception e);
}
