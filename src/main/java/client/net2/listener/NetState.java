package client.net2.listener;

/**
 * The states a request goes through, in this order; DONE also comes after an error.
 */
public enum NetState {
    SENDING, WAITING, RECEIVING, DONE
}
