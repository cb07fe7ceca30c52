/*
 * Checks token handling of a TypedNetPool connected to a StubServer. login sends AUTH with a TOTP
 * code and installs the returned token as the service's bearer authorization. send turns the
 * pool's callback into a blocking call by waiting on a LatchNetListener. A pool listener
 * registered in start records the command of each result, which shows whether a request sent
 * through a duplicate still reaches the original pool's listeners. The tests establish that
 * REFRESH_TOKEN issues a new token and makes the old one unusable, and that LOGOUT makes the
 * current one unusable.
 */
package client.net2;

import client.cassa.TestServer;
import client.net2.listener.LatchNetListener;
import client.net2.listener.NetAdapter;
import client.net2.listener.NetResultEvent;
import client.net2.service.TypedNetPool;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.protocol2.App;
import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.UserType;
import stub.server.StubServer;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Requests of a pool against the stand-in server.
 */
class TypedNetPoolTest {
    private static StubServer server;
    private static TypedNetPool<Request, Response> pool;
    /**
     * A copy-on-write list because the pool listener adds to it from the pool's callback while the
     * test thread reads it.
     */
    private static final List<String> heardByPool = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        server = TestServer.start(dir, 0);
        pool = TestServer.pool(server);
        pool.addPoolListener(new NetAdapter<>() {
            @Override
            public void onResult(NetResultEvent<Request, Response> result) {
                heardByPool.add(result.getCommand());
            }
        });
        // Sets the default header that every Request built below carries, with login "kassir".
        Request.setDefHeader(App.CASSA, Locale.ROOT, "2.5", 1, "kassir", UserType.AGENT);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static Response send(TypedNetPool<Request, Response> pool, String command, Request request) {
        // A one-element array lets the anonymous listener store the response, since a captured
        // local variable cannot be reassigned.
        Response[] response = new Response[1];
        LatchNetListener<Request, Response> listener = new LatchNetListener<>(new NetAdapter<>() {
            @Override
            public void onResult(NetResultEvent<Request, Response> result) {
                response[0] = result.getResponse();
            }
        });
        pool.create(command, request).send(listener);
        // Returns only after the wrapped listener has been notified, so response[0] holds the
        // result by then.
        listener.awaitUninterruptibly();
        return response[0];
    }

    private static Response auth(String password) throws Exception {
        // The TOTP key is the SHA-256 digest of the password's UTF-8 bytes, generated for the
        // current instant.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        return send(pool, "AUTH", Request.data(TOTPGenerator.generate(TOTPGenerator.Algorithm.HMAC_SHA256, key,
                Instant.now())));
    }

    private static String login() throws Exception {
        // The AUTH reply's data is an array whose first element is the token string.
        String token = (String) ((Object[]) auth("kassir").getData())[0];
        // The token is set on the shared service, so every later request through the pool or its
        // duplicates uses it.
        pool.getService().setAuthorization("Bearer " + token);
        return token;
    }

    @Test
    void renewedTokenReplacesTheOld() throws Exception {
        String old = login();
        // the pool's duplicate shares the service and keeps the pool listeners
        Response refreshed = send(pool.duplicate(), "REFRESH_TOKEN", Request.empty());
        assertTrue(refreshed.isSuccess());
        assertTrue(heardByPool.contains("REFRESH_TOKEN"));
        String renewed = (String) ((Object[]) refreshed.getData())[0];
        assertNotEquals(old, renewed);
        // The service still carries the old token, which the server now refuses.
        assertFalse(send(pool, "REFRESH_TOKEN", Request.empty()).isSuccess());
        pool.getService().setAuthorization("Bearer " + renewed);
        // The renewed token is accepted for one more refresh.
        assertTrue(send(pool, "REFRESH_TOKEN", Request.empty()).isSuccess());
    }

    @Test
    void loggedOutTokenIsRefused() throws Exception {
        login();
        assertTrue(send(pool, "LOGOUT", Request.empty()).isSuccess());
        // After LOGOUT the same token can no longer be refreshed.
        assertFalse(send(pool, "REFRESH_TOKEN", Request.empty()).isSuccess());
    }
}
