package server.protocol2.cassa;

import java.io.Serializable;

/**
 * The cashier's current work shift.
 */
public class CassaCashierWorkShift implements Serializable {
}
