/*
 * Writes failed pool requests to standard error. An unsuccessful response prints its command with
 * the server's text, and a connection error prints its command, a fixed message and the stack
 * trace. Successful results print nothing.
 */
package client.cassa.net;

import client.net2.listener.NetAdapter;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetResultEvent;

import org.jetbrains.annotations.NotNull;

import server.protocol2.Request;
import server.protocol2.Response;

/**
 * Hears every request of the pool and writes each failed one to the console.
 */
public class NetPoolListener extends NetAdapter<Request, Response> {
    @Override
    public void onResult(@NotNull NetResultEvent<Request, Response> result) {
        if (!result.getResponse().isSuccess()) {
            System.err.println(result.getCommand() + ": " + result.getResponse().getErrorForUser());
        }
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Request, Response> error) {
        System.err.println(error.getCommand() + ": ошибка соединения с сервером");
        // printStackTrace also writes to standard error.
        error.getError().printStackTrace();
    }
}
