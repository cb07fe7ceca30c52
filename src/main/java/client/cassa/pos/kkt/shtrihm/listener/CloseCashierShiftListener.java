/*
 * Callbacks for closing the cashier's shift on the fiscal register: success, or the failure.
 */
package client.cassa.pos.kkt.shtrihm.listener;

import org.jetbrains.annotations.NotNull;

public interface CloseCashierShiftListener {
    void onCashierShiftClosed();

    void onError(@NotNull Exception e);
}
