/*
 * Callbacks for printing a check: success, or the failure that stopped it.
 */
package client.cassa.pos.kkt.shtrihm.listener;

import org.jetbrains.annotations.NotNull;

public interface PrintCheckListener {
    void onCheckPrinted();

    void onError(@NotNull Exception e);
}
