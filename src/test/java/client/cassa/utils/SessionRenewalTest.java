/*
 * Exercises SessionRenewal.scheduleRefresh against a StubServer started in a temporary directory,
 * using the start, pool, send and await helpers from TestServer. The first test logs in with a
 * TOTP code, sets the bearer token on the pool's service, then waits until the scheduled refresh
 * puts a different token there that the server still accepts. The second test sets a token the
 * server refuses and expects an AuthDialog to appear. Both tests share the server, the pool and
 * the default request header set once in startServer.
 */
package client.cassa.utils;

import client.cassa.Env;
import client.cassa.Executors;
import client.cassa.dialogs.AuthDialog;
import client.net2.TOTPGenerator;
import client.net2.service.TypedNetPool;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.protocol2.App;
import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.UserType;
import stub.server.StubServer;

import static client.cassa.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class SessionRenewalTest {
    private static StubServer server;
    private static TypedNetPool<Request, Response> pool;

    @BeforeAll
    static void startServer(@TempDir Path dir) throws Exception {
        server = start(dir, 0);
        pool = pool(server);
        Env.testZone = false;
        Pref.setZone(false);
        // Every request sent through the pool carries this header, including the login "kassir"
        // that the AUTH code below is computed for.
        Request.setDefHeader(App.CASSA, Locale.getDefault(), "2.5", 6936, "kassir", UserType.AGENT);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void renewsTheToken() throws Exception {
        // The TOTP key is the SHA-256 digest of the UTF-8 bytes of "kassir"; the AUTH reply's data
        // is an array whose first element is the token.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("kassir".getBytes(StandardCharsets.UTF_8));
        Response auth = send(pool, "AUTH", TOTPGenerator.generate(TOTPGenerator.Algorithm.HMAC_SHA256, key, Instant.now()));
        String authorization = "Bearer " + ((Object[]) auth.getData())[0];
        pool.getService().setAuthorization(authorization);
        SessionRenewal.scheduleRefresh(pool, Duration.ofMillis(100), Executors.scheduledExecutorService);
        // Polls up to 100 times, 50 ms apart (about 5 seconds), and stops as soon as the service's
        // authorization differs from the one set above.
        for (int i = 0; i < 100 && authorization.equals(pool.getService().getAuthorization()); i++) Thread.sleep(50);
        assertNotEquals(authorization, pool.getService().getAuthorization());
        // the new token is live
        assertTrue(send(pool, "LOGOUT", null).isSuccess());
    }

    @Test
    void refusedRenewalAsksForThePassword() throws Exception {
        // "dead" is not a token the server issued, so the refresh request is refused.
        pool.getService().setAuthorization("Bearer dead");
        SessionRenewal.scheduleRefresh(pool, Duration.ZERO, Executors.scheduledExecutorService);
        AuthDialog dialog = (AuthDialog) await(w -> w instanceof AuthDialog);
        // dispose runs on the event thread, and the dialog does not stay open after the test.
        SwingUtilities.invokeAndWait(dialog::dispose);
    }
}
