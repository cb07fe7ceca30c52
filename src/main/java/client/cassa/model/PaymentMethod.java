/*
 * Two payment choices, CASH and POS, with no data of their own.
 */
package client.cassa.model;

public enum PaymentMethod {
    CASH, POS
}
