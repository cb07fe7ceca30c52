/*
 * Receives the register's serial number or the failure; MainFrame stores the number in
 * Env.serialNumberKKT.
 */
package client.cassa.pos.kkt.shtrihm.listener;

import org.jetbrains.annotations.NotNull;

public interface GetSerialListener {
    void onGetSerial(@NotNull String serialNumber);

    void onError(@NotNull Exception e);
}
