package server.protocol2.cassa;

import java.io.Serializable;

/**
 * Fiscal data of the cash desk.
 */
public class CassaFiscal implements Serializable {
}
