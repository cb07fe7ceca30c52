/*
 * First login window of the cassa client. It collects zone, user type, login and key, sets the
 * default request header, points the shared Env.net pool at the real or test URI, and sends AUTH
 * with a time-based code. On success it installs the bearer token, schedules session renewal, and
 * records the zone and frontend user list in Env and Pref. It then takes a frontend user from
 * preferences or from a chooser dialog, notifies the AuthFrameListener and disposes itself. While
 * the window is open, a key dispatcher adds zone and look-and-feel shortcuts.
 */
package client.cassa.frames;

import client.cassa.Env;
import client.cassa.Executors;
import client.cassa.dialogs.FrontendChoosingDialog;
import client.cassa.listeners.AuthFrameListener;
import client.cassa.svn.SvnRevision;
import client.cassa.utils.IDo;
import client.cassa.utils.Pref;
import client.cassa.utils.SessionRenewal;
import client.component.auth.AuthPanel;
import client.component.auth.AuthResultListener;
import client.component.auth.AuthType;
import client.component.auth.AuthZone;
import client.net2.TOTPGenerator;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetListener;
import client.net2.listener.NetResultEvent;
import client.net2.listener.NetState;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.App;
import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.UserType;
import server.protocol2.cassa.CassaUser;
import server.protocol2.common.LoginUser;

public class AuthFrame extends JFrame implements AuthResultListener, NetListener<Request, Response> {
    private final @NotNull Pref pref;
    private AuthPanel authPanel;
    /**
     * Holds a single entry, the agent type. Both getAuthType and AuthDialog resolve ids against
     * this array.
     */
    private static final AuthType[] AUTH_TYPES = {
            new AuthType(UserType.AGENT.getId(), "Агент")};
    private final AuthKeyEventDispatcher authKeyEventDispatcher = new AuthKeyEventDispatcher();
    private final @NotNull URI realZoneUri;
    private final @NotNull URI testZoneUri;
    private final @NotNull AuthFrameListener listener;

    public AuthFrame(@NotNull URI realZoneUri, @NotNull URI testZoneUri, @NotNull AuthFrameListener listener) {
        super();
        this.realZoneUri = realZoneUri;
        this.testZoneUri = testZoneUri;
        this.listener = listener;
        initComponents();
        pref = Pref.getMainPref();
        // The stored type and login prefill the panel. Either may be null when nothing was saved.
        authPanel.setAuthType(pref.get("login.type", null));
        authPanel.setLogin(pref.get("login", null));
        authPanel.setZone(Env.testZone ? AuthZone.TEST : AuthZone.REAL);
        pack();
        setLocationRelativeTo(null); // center on screen
        authPanel.setFocus();
    }

    /**
     * Linear search by id. An id not in AUTH_TYPES throws IllegalArgumentException instead of
     * returning null.
     */
    public static @NotNull AuthType getAuthType(int authTypeId) {
        for (AuthType authType : AUTH_TYPES) if (authType.getId() == authTypeId) return authType;
        throw new IllegalArgumentException();
    }

    private void thisWindowOpened() {
        // The dispatcher is registered only while the window is open. windowClosed, which dispose
        // in complete fires, removes it again, so the shortcuts stop once login finishes.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(authKeyEventDispatcher);
    }

    private void thisWindowClosed() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(authKeyEventDispatcher);
    }

    private void initComponents() {
        authPanel = new AuthPanel(this, AUTH_TYPES);
        // ======== this ========
        setIconImages(Env.frameIcons);
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Авторизация");
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                thisWindowClosed();
            }

            @Override
            public void windowOpened(WindowEvent e) {
                thisWindowOpened();
            }
        });
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(authPanel, BorderLayout.CENTER);
        // ======== END ========
    }

    private void changeUri(@NotNull AuthZone zone) {
        URI newUri = zone == AuthZone.REAL ? realZoneUri : testZoneUri;
        // If the pool already targets the zone's URI it is kept. Otherwise Env.net is replaced by
        // a duplicate whose service is rebuilt with the new URI, so every later Env.net request,
        // including the one sent next, goes to the chosen zone.
        if (Env.net.getService().getUri().equals(newUri)) return;
        Env.net = Env.net.duplicate(Env.net.getService().newBuilder().withUri(newUri).build());
    }

    @Override
    public void localeChanged(@Nullable Locale locale) {
        // empty
    }

    @Override
    public void authCancelled() {
        System.exit(0); // Окно авторизации отменено
    }

    @Override
    public void authReset(@NotNull AuthZone zone, @NotNull AuthType authType, @NotNull String login) {
        // The default header is set before the request is created; Request.empty() takes its
        // header from it, and AuthDialog later reads login and user type back from it.
        Request.setDefHeader(App.CASSA, Locale.getDefault(), Env.ver, SvnRevision.SVN_REV, login,
                UserType.getUserType(authType.getId()));
        changeUri(zone);
        Env.net.create("RESET_PASS", Request.empty()).send(this);
    }

    @Override
    public void authLogin(@NotNull AuthZone zone, @NotNull AuthType authType, @NotNull String login,
                          @NotNull byte[] key) {
        // The login is stored only when keep-login is checked, but the type is always stored so
        // the next start preselects it.
        if (authPanel.isKeepLogin()) pref.put("login", login);
        else pref.remove("login");
        pref.put("login.type", String.valueOf(authType.getId()));
        Request.setDefHeader(App.CASSA, Locale.getDefault(), Env.ver, SvnRevision.SVN_REV, login,
                UserType.getUserType(authType.getId()));
        changeUri(zone);
        sendAuth(zone, key, null);
    }

    private void sendAuth(@NotNull AuthZone zone, @NotNull byte[] key, @Nullable Instant timestamp) {
        // The code is built for the given instant, or the local clock when timestamp is null.
        // Zone, key and timestamp ride in the tag at indexes 0, 1 and 2 for the retry and the key
        // wipe in onResult.
        byte[] totp = TOTPGenerator.generate(TOTPGenerator.Algorithm.HMAC_SHA256, key,
                timestamp != null ? timestamp : Instant.now());
        Env.net.create("AUTH", Request.data(totp)).tag(new Object[]{zone, key, timestamp}).send(this);
    }

    @Override
    public void onState(@NotNull NetEvent<Request, Response> event, @NotNull NetState state) {
        authPanel.setProgress(state);
    }

    @Override
    public void onResult(@NotNull NetResultEvent<Request, Response> result) {
        if (!result.getResponse().isSuccess()) {
            if (result.getCommand().equals("AUTH")) {
                Instant serverTime = result.getTelemetry().getServerTime();
                Object[] tag = (Object[]) result.getSource().getRequiredTag();
                // retry once with the server's clock when the local clock is off
                if (tag[2] == null && serverTime != null && Duration.between(
                        serverTime, Instant.now()).abs().getSeconds() > 30) {
                    sendAuth((AuthZone) tag[0], (byte[]) tag[1], serverTime);
                    return;
                }
            }
            // Reset comes before the blocking message so the panel is usable again once it closes.
            authPanel.reset();
            JOptionPane.showMessageDialog(this, result.getResponse().getErrorForUser(), "Ошибка",
                    JOptionPane.ERROR_MESSAGE); // Ошибка
            return;
        }
        if (result.getCommand().equals("RESET_PASS")) {
            JOptionPane.showMessageDialog(this, result.getResponse().getData(),
                    "Восстановление пароля", JOptionPane.INFORMATION_MESSAGE); // Восстановление пароля
            authPanel.reset();
        }
        if (result.getCommand().equals("AUTH")) {
            Object[] tag = (Object[]) result.getSource().getRequiredTag();
            AuthZone zone = (AuthZone) tag[0];
            byte[] key = (byte[]) tag[1];
            // After success, the key array that the tag kept alive is zeroed.
            Arrays.fill(key, (byte) 0);
            // Data layout: token at index 0, session lifetime at 1, logged-in user at 2, list of
            // frontend users at 3; the casts depend on this order.
            Object[] data = (Object[]) result.getResponse().getData();
            String token = (String) data[0];
            Duration sessionTime = (Duration) data[1];
            LoginUser user = (LoginUser) data[2];
            List<CassaUser> frontendUserList = (List<CassaUser>) data[3];
            Env.net.getService().setAuthorization("Bearer " + token);
            // Renewal gets its own duplicate of Env.net on the shared scheduled executor. This
            // happens before the frontend list is checked, so it is scheduled even when the next
            // branch rejects the login.
            SessionRenewal.scheduleRefresh(Env.net.duplicate(), sessionTime, Executors.scheduledExecutorService);
            // An empty frontend list is reported as an error and the panel is reset, leaving the
            // user on this window.
            if (frontendUserList.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Интерфейс не найден", "Ошибка",
                        JOptionPane.ERROR_MESSAGE);
                authPanel.reset();
                return;
            }
            Env.frontendUserList = frontendUserList;
            Env.testZone = zone == AuthZone.TEST;
            // Zone is written to Env and Pref before getProperCassaUser picks a stored frontend
            // user from the list; null means it found none.
            Pref.setZone(Env.testZone);
            Env.cassaUser = Pref.getProperCassaUser(frontendUserList);
            if (Env.cassaUser == null) {
                // With no stored match, an application-modal chooser blocks here. Its success
                // callback finishes login, and its fail callback resets the panel for another
                // attempt.
                FrontendChoosingDialog fDialog = new FrontendChoosingDialog(this, Dialog.ModalityType.APPLICATION_MODAL,
                        frontendUserList, new IDo() {
                    @Override
                    public void success() {
                        complete(zone, user);
                    }

                    @Override
                    public void fail() {
                        authPanel.reset();
                    }
                });
                fDialog.setVisible(true);
            } else {
                Pref.setUser(Env.cassaUser);
                complete(zone, user);
            }
        }
    }

    /**
     * The listener is told first, then dispose closes the window, which also fires windowClosed
     * and unregisters the key dispatcher.
     */
    private void complete(AuthZone zone, LoginUser user) {
        listener.authComplete(zone, user);
        dispose();
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Request, Response> error) {
        authPanel.reset();
        JOptionPane.showMessageDialog(this, "Ошибка соединения с сервером", "Ошибка",
                JOptionPane.ERROR_MESSAGE); // Ошибка
    }

    /**
     * Alt+Z toggles the panel's zone. Ctrl+Alt+L switches to the system look and feel, refreshes
     * the component tree and repacks, and any exception there is swallowed.
     */
    private class AuthKeyEventDispatcher implements KeyEventDispatcher {
        @Override
        public boolean dispatchKeyEvent(@NotNull KeyEvent e) {
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                if (e.getKeyCode() == KeyEvent.VK_Z && e.isAltDown()) authPanel.changeZone();
                if (e.getKeyCode() == KeyEvent.VK_L && e.isAltDown() && e.isControlDown()) {
                    try {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                        SwingUtilities.updateComponentTreeUI(AuthFrame.this);
                        AuthFrame.this.pack();
                    } catch (Exception ignored) {
                        // empty
                    }
                }
            }
            // Returning false lets every key event, shortcuts included, continue to the focused
            // component.
            return false;
        }
    }
}
