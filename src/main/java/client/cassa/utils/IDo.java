/*
 * Callback for an action that either succeeded or failed.
 */
package client.cassa.utils;

public interface IDo {
    void success();

    void fail();
}
