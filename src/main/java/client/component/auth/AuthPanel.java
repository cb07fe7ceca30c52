/*
 * Builds the login form and turns its input into calls on an AuthResultListener. Login hashes the
 * password with SHA-256 and passes the key, reset passes only the login, and cancel just reports.
 * Each request locks the inputs through setLocked. The owner shows progress with setProgress and
 * calls reset to unlock the form after a failure. In repeated mode the zone, type and login stay
 * disabled even when the form is unlocked, so only the password can change.
 */
package client.component.auth;

import client.net2.listener.NetState;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Login form: zone, user type, login, password and the keep-login box. While a request runs the
 * form is locked; reset() unlocks it for another attempt.
 */
public class AuthPanel extends JPanel {
    public static final String title = "Авторизация";
    public static final String resetTitle = "Восстановление пароля";

    @NotNull
    private final AuthResultListener listener;
    private final JComboBox<AuthZone> zoneComboBox = new JComboBox<>(AuthZone.values());
    private final JComboBox<AuthType> typeComboBox;
    private final JTextField loginField = new JTextField(20);
    private final JPasswordField passwordField = new JPasswordField(20);
    private final JCheckBox keepLoginCheckBox = new JCheckBox("Запомнить логин");
    /**
     * The maximum is the number of NetState values and setProgress stores ordinal + 1, so SENDING
     * shows 1 of 4 and DONE fills the bar at 4 of 4.
     */
    private final JProgressBar progressBar = new JProgressBar(0, NetState.values().length);
    private final JButton loginButton = new JButton("Войти");
    private final JButton resetButton = new JButton("Восстановить пароль");
    private final JButton cancelButton = new JButton("Отмена");
    /**
     * In repeated mode the login, zone and type are fixed.
     */
    private boolean repeatedMode;

    /**
     * The type box depends on the given types, so it is built here before initComponents lays out
     * the rows.
     */
    public AuthPanel(@NotNull AuthResultListener listener, @NotNull AuthType[] authTypes) {
        super(new BorderLayout());
        this.listener = listener;
        typeComboBox = new JComboBox<>(authTypes);
        initComponents();
    }

    private void initComponents() {
        JPanel fieldsPanel = new JPanel(new GridBagLayout());
        addRow(fieldsPanel, 0, "Зона:", zoneComboBox);
        addRow(fieldsPanel, 1, "Тип:", typeComboBox);
        addRow(fieldsPanel, 2, "Логин:", loginField);
        addRow(fieldsPanel, 3, "Пароль:", passwordField);
        addRow(fieldsPanel, 4, null, keepLoginCheckBox);
        addRow(fieldsPanel, 5, null, progressBar);
        fieldsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(loginButton);
        buttonPanel.add(resetButton);
        buttonPanel.add(cancelButton);

        add(fieldsPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Enter in the login field moves focus to the password; Enter in the password field
        // submits, like the button.
        loginField.addActionListener(e -> passwordField.requestFocusInWindow());
        passwordField.addActionListener(e -> login());
        loginButton.addActionListener(e -> login());
        resetButton.addActionListener(e -> resetPassword());
        // setLocked never disables the cancel button, so the user can cancel while a request runs.
        cancelButton.addActionListener(e -> listener.authCancelled());
    }

    /**
     * The label, if any, goes in column 0, and the component always goes in column 1 and
     * stretches. Rows without a label, such as the checkbox and the progress bar, therefore line
     * up under the fields.
     */
    private static void addRow(@NotNull JPanel panel, int row, @Nullable String label, @NotNull JComponent component) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        if (label != null) panel.add(new JLabel(label), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(component, c);
    }

    /**
     * The checks run before anything is hashed or locked, so an empty login or password only shows
     * a warning and leaves the form usable.
     */
    private void login() {
        String login = loginField.getText().trim();
        char[] password = passwordField.getPassword();
        if (login.isEmpty()) {
            showWarning("Введите логин");
            return;
        }
        if (password.length == 0) {
            showWarning("Введите пароль");
            return;
        }
        // The digest is taken first and the char array is wiped right after, so only the hash
        // leaves this method.
        byte[] key = sha256(password);
        Arrays.fill(password, '\0');
        // Locking before the listener call matters if the listener answers synchronously: a
        // reset() made inside authLogin would otherwise be undone by a later lock.
        setLocked(true);
        listener.authLogin(getZone(), getAuthType(), login, key);
    }

    private void resetPassword() {
        String login = loginField.getText().trim();
        if (login.isEmpty()) {
            showWarning("Введите логин");
            return;
        }
        setLocked(true);
        listener.authReset(getZone(), getAuthType(), login);
    }

    @NotNull
    private static byte[] sha256(@NotNull char[] password) {
        // Encoding the chars as UTF-8 makes the key independent of the platform's default charset.
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(bytes);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so a missing algorithm is treated as an
            // impossible state rather than a checked error.
            throw new IllegalStateException(e);
        } finally {
            // Runs whether or not hashing succeeded, so the encoded password bytes are zeroed in
            // every case.
            Arrays.fill(bytes.array(), (byte) 0);
        }
    }

    private void showWarning(@NotNull String message) {
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.WARNING_MESSAGE);
        // After the warning, focus returns to the login field if it is empty, otherwise to the
        // password.
        setFocus();
    }

    private void setLocked(boolean locked) {
        // Zone, type and login also depend on repeatedMode; the password, keep-login box and the
        // two action buttons follow the lock only.
        zoneComboBox.setEnabled(!locked && !repeatedMode);
        typeComboBox.setEnabled(!locked && !repeatedMode);
        loginField.setEditable(!locked && !repeatedMode);
        passwordField.setEditable(!locked);
        keepLoginCheckBox.setEnabled(!locked);
        loginButton.setEnabled(!locked);
        resetButton.setEnabled(!locked);
    }

    @NotNull
    private AuthZone getZone() {
        // The box holds only AuthZone values and is not editable, so the cast holds.
        return (AuthZone) zoneComboBox.getSelectedItem();
    }

    @NotNull
    private AuthType getAuthType() {
        return (AuthType) typeComboBox.getSelectedItem();
    }

    /**
     * Used when the login is fixed: it fills the login, sets the keep-login choice and unlocks the
     * form under the repeated-mode rules.
     */
    public void setRepeatedMode(@NotNull String login, boolean keepLogin) {
        repeatedMode = true;
        loginField.setText(login);
        keepLoginCheckBox.setSelected(keepLogin);
        setLocked(false);
    }

    public void setZone(@NotNull AuthZone zone) {
        zoneComboBox.setSelectedItem(zone);
    }

    public void changeZone() {
        // Toggles between REAL and TEST only while the zone box is enabled, so it does nothing
        // during a request or in repeated mode.
        if (zoneComboBox.isEnabled()) setZone(getZone() == AuthZone.REAL ? AuthZone.TEST : AuthZone.REAL);
    }

    /**
     * Selects the type with this id; an unknown id or null keeps the current choice.
     */
    public void setAuthType(@Nullable String id) {
        for (int i = 0; i < typeComboBox.getItemCount(); i++) {
            // The id is compared as a string, so id 3 matches "3"; if several items share an id,
            // the last one is selected.
            if (String.valueOf(typeComboBox.getItemAt(i).getId()).equals(id)) typeComboBox.setSelectedIndex(i);
        }
    }

    /**
     * A stored login also ticks the keep-login box.
     */
    public void setLogin(@Nullable String login) {
        loginField.setText(login);
        keepLoginCheckBox.setSelected(login != null);
    }

    public void setFocus() {
        // Focus goes to the first field the user still has to fill.
        if (loginField.getText().isEmpty()) loginField.requestFocusInWindow();
        else passwordField.requestFocusInWindow();
    }

    public boolean isKeepLogin() {
        return keepLoginCheckBox.isSelected();
    }

    public void setProgress(@NotNull NetState state) {
        progressBar.setValue(state.ordinal() + 1);
    }

    /**
     * Clears the password and unlocks the form for another attempt.
     */
    public void reset() {
        // Only the password is cleared; the login and the choices stay for the next attempt.
        passwordField.setText("");
        progressBar.setValue(0);
        setLocked(false);
        setFocus();
    }
}
