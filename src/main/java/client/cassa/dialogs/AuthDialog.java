/*
 * Modal dialog that signs the user in again over a supplied net pool, using the login and user
 * type already in the default request header. The panel reports cancel, reset and login through
 * the AuthResultListener callbacks. Login turns the key into a time-based code and sends an AUTH
 * request. Its answer arrives in onResult, which either retries once with the server's clock,
 * shows an error, or installs the bearer token, schedules session renewal and closes. Closing or
 * cancelling ends the whole process.
 */
package client.cassa.dialogs;

import client.cassa.Env;
import client.cassa.frames.AuthFrame;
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
import client.net2.service.TypedNetPool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.Request;
import server.protocol2.Response;

public class AuthDialog extends JDialog implements AuthResultListener, NetListener<Request, Response> {
    private AuthPanel authPanel;
    private final @NotNull AuthType[] authTypes;
    private final @NotNull TypedNetPool<Request, Response> netPool;
    private final @NotNull ScheduledExecutorService scheduler;
    private final @NotNull Pref pref;

    public AuthDialog(@Nullable Component parent, @NotNull TypedNetPool<Request, Response> netPool,
                      @NotNull ScheduledExecutorService scheduler) {
        super();
        Request.Header header = Request.empty().getHeader();
        // Only the auth type matching the header's user type is offered. AuthFrame.getAuthType
        // throws IllegalArgumentException for any id missing from its list, so construction fails
        // for such user types.
        authTypes = new AuthType[]{AuthFrame.getAuthType(header.getUserType().getId())};
        this.netPool = netPool;
        this.scheduler = scheduler;
        pref = Pref.getMainPref();
        initComponents();
        setTitle(AuthPanel.title);
        // Repeated mode shows the header's login. The second argument is true only when a login is
        // stored in preferences.
        authPanel.setRepeatedMode(header.getLogin(), pref.get("login", null) != null);
        authPanel.setZone(Env.testZone ? AuthZone.TEST : AuthZone.REAL);
        pack();
        setLocationRelativeTo(parent);
        authPanel.setFocus();
    }

    private void thisWindowClosing() {
        System.exit(0);
    }

    private void initComponents() {
        authPanel = new AuthPanel(this, authTypes);
        // ======== this ========
        setIconImages(Env.frameIcons);
        // Swing is told to ignore the close button, and the listener below handles it instead, so
        // closing ends the process through System.exit rather than just hiding the modal dialog.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Авторизация");
        setResizable(false);
        setModal(true);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                thisWindowClosing();
            }
        });
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(authPanel, BorderLayout.CENTER);
        // ======== END ========
    }

    @Override
    public void localeChanged(@Nullable Locale locale) {
        // empty
    }

    @Override
    public void authCancelled() {
        System.exit(0);
    }

    @Override
    public void authReset(@NotNull AuthZone zone, @NotNull AuthType authType, @NotNull String login) {
        netPool.create("RESET_PASS", Request.empty()).send(this);
    }

    @Override
    public void authLogin(@NotNull AuthZone zone, @NotNull AuthType authType, @NotNull String login,
                          @NotNull byte[] key) {
        // A stored login is removed when keep-login is cleared. This dialog never writes one,
        // because the login comes from the header.
        if (!authPanel.isKeepLogin()) pref.remove("login");
        sendAuth(zone, key, null);
    }

    private void sendAuth(@NotNull AuthZone zone, @NotNull byte[] key, @Nullable Instant timestamp) {
        // The code is built for the given instant, or for the local clock when timestamp is null.
        // The tag keeps zone, key and timestamp at indexes 0, 1 and 2, matching the casts in
        // onResult, so a retry can reuse the key and the key can be wiped later.
        byte[] totp = TOTPGenerator.generate(TOTPGenerator.Algorithm.HMAC_SHA256, key,
                timestamp != null ? timestamp : Instant.now());
        netPool.create("AUTH", Request.data(totp)).tag(new Object[]{zone, key, timestamp}).send(this);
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
            // The panel is returned to input state before the blocking message, so the user can
            // try again after closing it.
            authPanel.reset();
            JOptionPane.showMessageDialog(this, result.getResponse().getErrorForUser(), "Ошибка",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (result.getCommand().equals("RESET_PASS")) {
            JOptionPane.showMessageDialog(this, result.getResponse().getData(),
                    AuthPanel.resetTitle, JOptionPane.INFORMATION_MESSAGE);
            authPanel.reset();
        }
        if (result.getCommand().equals("AUTH")) {
            Object[] tag = (Object[]) result.getSource().getRequiredTag();
            byte[] key = (byte[]) tag[1];
            // Once login succeeds, the key array that the request tag held is overwritten with
            // zeros.
            Arrays.fill(key, (byte) 0);
            // The response data is an array holding the token at index 0 and the session lifetime
            // at index 1.
            Object[] data = (Object[]) result.getResponse().getData();
            String token = (String) data[0];
            Duration sessionTime = (Duration) data[1];
            netPool.getService().setAuthorization("Bearer " + token);
            // Renewal runs on the same pool whose authorization was just set, using the scheduler
            // passed to the constructor.
            SessionRenewal.scheduleRefresh(netPool, sessionTime, scheduler);
            // Disposing ends the modal wait of whatever code showed this dialog.
            dispose();
        }
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Request, Response> error) {
        authPanel.reset();
        JOptionPane.showMessageDialog(this, "Ошибка соединения с сервером", "Ошибка",
                JOptionPane.ERROR_MESSAGE);
    }
}
