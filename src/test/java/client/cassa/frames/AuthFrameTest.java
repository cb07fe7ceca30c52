package client.cassa.frames;

import client.cassa.Env;
import client.cassa.dialogs.FrontendChoosingDialog;
import client.cassa.utils.Pref;
import client.net2.listener.NetAdapter;
import client.net2.listener.NetResultEvent;
import client.net2.service.TypedNetPool;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.cassa.CassaUser;
import server.protocol2.common.LoginUser;
import stub.server.StubServer;

import static client.cassa.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Drives the login frame end to end against one stub server that the whole class shares. Each test
 * opens a new frame, types into its fields on the event dispatch thread and presses the login
 * button, then watches for message boxes, the interface-choice dialog or the completion callback.
 * The completed future is the success signal and stays undone when a login is refused. Env.net is
 * reset before each test because some tests swap in a duplicate pool to count responses.
 */
class AuthFrameTest {
    @TempDir
    static Path dir;
    private static StubServer server;
    /**
     * The pool built once for the class; setUp puts it back into Env.net before every test.
     */
    private static TypedNetPool<Request, Response> net;
    /**
     * Completed by the frame's callback with the logged-in user; each call to open replaces it.
     */
    private CompletableFuture<LoginUser> completed;
    private AuthFrame frame;

    @BeforeAll
    static void startServer() throws Exception {
        server = start(dir, 0);
        net = pool(server);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void setUp() {
        Env.net = net;
        // Both zone flags are set to false before every test, so a test that changes them cannot
        // leak into the next one.
        Env.testZone = false;
        Pref.setZone(false);
    }

    @AfterEach
    void tearDown() throws Exception {
        if (frame != null) SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void loginChoosesInterfaceOnceThenRemembersIt() throws Exception {
        // With no remembered interface id, the first login must show FrontendChoosingDialog.
        Pref.getMainPref().remove("frontendId");
        login(uri(server), "kassir", "kassir");
        FrontendChoosingDialog dialog = (FrontendChoosingDialog) await(w -> w instanceof FrontendChoosingDialog);
        // Index 1 is the second interface in the account's list, id 2, which both logins must then
        // report.
        SwingUtilities.invokeAndWait(() -> find(dialog, JList.class, null).setSelectedIndex(1));
        click(dialog, "Выбрать");
        assertEquals("Кассир", completed.get(20, TimeUnit.SECONDS).getName());
        assertEquals(2, Env.cassaUser.getFrontend().getId());

        // Cleared so the next assertion sees only what the second login stored; nothing clicks the
        // dialog this time, so the login must finish without it or the get times out.
        Env.cassaUser = null;
        login(uri(server), "kassir", "kassir");
        completed.get(20, TimeUnit.SECONDS);
        assertEquals(2, Env.cassaUser.getFrontend().getId());
    }

    @Test
    void wrongOrEmptyPasswordIsRefused() throws Exception {
        // Installed before the frame is opened, so requests sent through Env.net are counted.
        List<Response> responses = listenResponses();
        login(uri(server), "kassir", "");
        // The empty password is refused with a message and no request, which is why only one
        // response is counted below.
        assertEquals("Введите пароль", closeMessage());
        enter("kassir", "wrong");
        assertEquals("Неверный логин или пароль", closeMessage());
        // pool listeners hear the result after the frame's own listener is done
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, responses.size());
        // After the refusal the password field is empty and the login button enabled again, ready
        // for another try.
        assertEquals(0, find(frame, JPasswordField.class, null).getPassword().length);
        assertTrue(find(frame, JButton.class, b -> b.getText().equals("Войти")).isEnabled());
        assertFalse(completed.isDone());
    }

    @Test
    void emptyInterfaceListIsRefused() throws Exception {
        // This account has no interfaces, so the login must stop with a message instead of
        // completing.
        login(uri(server), "nobody", "nobody");
        assertEquals("Интерфейс не найден", closeMessage());
        assertFalse(completed.isDone());
    }

    @Test
    void resetPasswordChangesIt() throws Exception {
        open(uri(server));
        // Only the login name is typed; the reset needs no password.
        SwingUtilities.invokeAndWait(() -> find(frame, JTextField.class, null).setText("forgetful"));
        click(frame, "Восстановить пароль");
        assertEquals("Новый пароль отправлен на вашу почту", closeMessage());
        // After the reset the old password is refused. This changes the account on the shared
        // server for the rest of the class.
        enter("forgetful", "old");
        assertEquals("Неверный логин или пароль", closeMessage());
    }

    @Test
    void clockOffIsRetriedWithServerTime(@TempDir Path otherDir) throws Exception {
        // A separate server, started fresh with its clock 300 seconds off, so the account still
        // has its first password even if the reset test ran earlier on the shared server.
        StubServer offServer = start(otherDir, 300);
        try {
            // Stores the account's only interface, id 3 with token t3, as the saved user before
            // the login.
            Pref.setUser(new CassaUser(new CassaUser.Frontend(3, "Зал", "t3")));
            List<Response> responses = listenResponses();
            // the frame moves Env.net to its zone's URI
            login(uri(offServer), "forgetful", "old");
            completed.get(20, TimeUnit.SECONDS);
            SwingUtilities.invokeAndWait(() -> { });
            // Exactly two answers: the first request fails, and the retry succeeds.
            assertEquals(2, responses.size());
            assertFalse(responses.get(0).isSuccess());
            assertTrue(responses.get(1).isSuccess());
        } finally {
            offServer.stop();
        }
    }

    private static List<Response> listenResponses() {
        List<Response> responses = new CopyOnWriteArrayList<>();
        // The listener goes on a duplicate, so the shared pool in net stays unchanged and setUp
        // can restore it. The list is copy-on-write because results are added from the listener
        // while the test thread reads them.
        Env.net = net.duplicate();
        Env.net.addPoolListener(new NetAdapter<>() {
            @Override
            public void onResult(NetResultEvent<Request, Response> result) {
                responses.add(result.getResponse());
            }
        });
        return responses;
    }

    private void open(URI realUri) throws Exception {
        completed = new CompletableFuture<>();
        SwingUtilities.invokeAndWait(() -> {
            // The same URI is passed twice; the callback ignores the zone and completes the future
            // with the user.
            frame = new AuthFrame(realUri, realUri, (zone, user) -> completed.complete(user));
            frame.setVisible(true);
        });
    }

    private void login(URI realUri, String login, String password) throws Exception {
        open(realUri);
        enter(login, password);
    }

    private void enter(String login, String password) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            find(frame, JTextField.class, null).setText(login);
            find(frame, JPasswordField.class, null).setText(password);
        });
        // the click shows a modal message when something is missing, so it must not be waited for
        SwingUtilities.invokeLater(() -> find(frame, JButton.class, b -> b.getText().equals("Войти")).doClick());
    }
}
