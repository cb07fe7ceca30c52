package server.protocol2;

/**
 * Client applications that talk to the server.
 */
public enum App {
    CASSA
}
