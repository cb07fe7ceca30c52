/*
 * Test support that starts a stub server from a generated settings file, builds the client network
 * pool against it, and offers blocking helpers to send one request and to find and drive Swing
 * windows from the test thread. One Jetty transport is created once and shared by every pool, and
 * each call to pool also replaces Env.net with the new pool. The window helpers poll from the test
 * thread, but they click and dispose on the event dispatch thread through invokeAndWait.
 */
package client.cassa;

import client.net2.jetty.JettyNetTransport;
import client.net2.listener.NetAdapter;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetResultEvent;
import client.net2.listener.mode.EventMode;
import client.net2.onenio.OneNioDataConverter;
import client.net2.service.TypedNetPool;
import client.net2.service.TypedNetService;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.onenio.OneNioSerializer;
import stub.server.StubServer;

/**
 * The stub server, a pool built as TCassa builds it, and ways to find and drive windows.
 */
public final class TestServer {
    /**
     * Three stub accounts: one with two interfaces, which forces a choice; one with a single
     * interface and a password that a test resets; and one with no interfaces at all.
     */
    public static final String USERS = "[{login: 'kassir', password: 'kassir', name: 'Кассир', interfaces: ["
            + "{id: 1, name: 'Фойе', token: 't1'}, {id: 2, name: 'Вход', token: 't2'}]},"
            + "{login: 'forgetful', password: 'old', name: 'Забывчивый', interfaces: [{id: 3, name: 'Зал', token: 't3'}]},"
            + "{login: 'nobody', password: 'nobody', name: 'Никто', interfaces: []}]";
    /**
     * Created lazily on the first pool call and never stopped here; the synchronized pool method
     * guards its creation.
     */
    private static JettyNetTransport transport;

    private TestServer() {
    }

    public static StubServer start(Path dir, long clockOffsetSeconds) throws Exception {
        // Each server gets its own temporary settings file inside dir, so servers started side by
        // side do not overwrite each other's settings.
        Path settings = Files.createTempFile(dir, "stub", ".json");
        // Port 0 is written here, so URIs are built from getPort on the started server and not
        // from this file; clockOffsetSeconds is passed on unchanged.
        Files.writeString(settings, "{port: 0, sessionSeconds: 600, clockOffsetSeconds: " + clockOffsetSeconds
                + ", users: " + USERS + "}");
        return StubServer.start(settings);
    }

    public static URI uri(StubServer server) {
        return URI.create("http://localhost:" + server.getPort() + "/real");
    }

    public static synchronized TypedNetPool<Request, Response> pool(StubServer server) throws Exception {
        if (transport == null) {
            transport = new JettyNetTransport(60_000L);
            transport.start();
        }
        OneNioDataConverter dataConverter = new OneNioDataConverter();
        // Initialized again on every pool call, before the service that uses it is built.
        OneNioSerializer.init(true);
        TypedNetService<Request, Response> netService = new TypedNetService.Builder<>(uri(server), transport,
                dataConverter, Request.class, Response.class)
                .withDefaultTimeout(20000L)
                .withDefaultEventMode(EventMode.EDT_INVOKE_LATER)
                .build();
        // Assigns the static Env.net as a side effect, so the newest pool becomes the default
        // until a test sets Env.net again.
        return Env.net = new TypedNetPool<>(netService);
    }

    public static Response send(TypedNetPool<Request, Response> pool, String command, Object data) throws Exception {
        // Completed by whichever listener callback fires: with the response on a result, or
        // exceptionally with the network error.
        CompletableFuture<Response> response = new CompletableFuture<>();
        pool.create(command, Request.data(data)).send(new NetAdapter<>() {
            @Override
            public void onResult(NetResultEvent<Request, Response> result) {
                response.complete(result.getResponse());
            }

            @Override
            public void onError(NetErrorEvent<Request, Response> error) {
                response.completeExceptionally(error.getError());
            }
        });
        // Blocks the calling thread for up to 20 seconds; a network error surfaces as
        // ExecutionException and a missing answer as TimeoutException.
        return response.get(20, TimeUnit.SECONDS);
    }

    public static Window await(Predicate<Window> predicate) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about ten seconds in all, before the test fails; the first
        // showing window that passes the predicate is returned.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && predicate.test(window)) return window;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("window not shown");
    }

    /**
     * Closes the message box that is shown and returns its text.
     */
    public static Object closeMessage() throws Exception {
        // Matches any showing JDialog that has a JOptionPane somewhere below it, then takes the
        // pane's message object, which tests compare with the String that was shown.
        Window dialog = await(w -> w instanceof JDialog && find(w, JOptionPane.class, null) != null);
        Object message = find(dialog, JOptionPane.class, null).getMessage();
        // Disposing the dialog closes it without pressing any of its buttons.
        SwingUtilities.invokeAndWait(dialog::dispose);
        return message;
    }

    public static void click(Container container, String text) throws Exception {
        // The text must match exactly; if no button matches, find returns null, and the resulting
        // exception comes back from invokeAndWait wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> find(container, AbstractButton.class, b -> text.equals(b.getText())).doClick());
    }

    public static <T> T find(Container container, Class<T> type, Predicate<T> predicate) {
        for (Component c : container.getComponents()) {
            // Depth-first and pre-order over the children only: the container passed in is never
            // tested itself, and a null predicate accepts any component of the type. Returns the
            // first match, or null if there is none.
            if (type.isInstance(c) && (predicate == null || predicate.test(type.cast(c)))) return type.cast(c);
            T found = c instanceof Container ? find((Container) c, type, predicate) : null;
            if (found != null) return found;
        }
        return null;
    }
}
