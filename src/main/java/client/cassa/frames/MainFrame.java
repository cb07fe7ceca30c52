/*
 * Main cashier window: its title shows the version, the chosen interface and the test zone, and
 * its Settings menu opens the printer and blank dialogs and the console. startWork shows the
 * window and loads the JACOB library. It starts connecting the fiscal register and the pin pad
 * when Pref marks them connected, then queues the printing settings request. Each device step
 * calls waitingDialog.operationStarted and ends it with operationEnd in its success or error
 * callback; those callbacks set Env.kktReady, Env.posReady and Env.serialNumberKKT. The scheduler
 * only delays showing the waiting dialog.
 */
package client.cassa.frames;

import client.cassa.Env;
import client.cassa.dialogs.CountedWaitingDialog;
import client.cassa.pos.JacobLibrary;
import client.cassa.pos.kkt.shtrihm.FiscalRegShtrihM;
import client.cassa.pos.kkt.shtrihm.listener.ConnectedListener;
import client.cassa.pos.kkt.shtrihm.listener.GetSerialListener;
import client.cassa.pos.sberbank.PinPadSberbank;
import client.cassa.pos.sberbank.listener.PinPadCheckListener;
import client.cassa.utils.GUICommons;
import client.cassa.utils.Pref;
import client.component.WaitingDialog;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;

public class MainFrame extends JFrame {
    /**
     * The waiting dialog shows only when the devices take longer than this.
     */
    private static final long WAITING_DELAY_MS = 500L;
    @NotNull
    private final ScheduledExecutorService scheduler;
    /**
     * Made by startWork only when some device is to be connected, and null otherwise.
     */
    private CountedWaitingDialog waitingDialog;

    public MainFrame(@NotNull ScheduledExecutorService scheduler) {
        super();
        this.scheduler = scheduler;
        initComponents();
    }

    private void initComponents() {
        // ======== this ========
        setIconImages(Env.frameIcons);
        // Closing the main window exits the JVM.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // Env.cassaUser is read once here, so it must already be chosen; its toString goes into
        // the title.
        setTitle("Касса " + Env.ver + " - " + Env.cassaUser + (Env.testZone ? " (тестовая зона)" : ""));

        JMenu settingsMenu = new JMenu("Настройки");
        JMenuItem printerItem = new JMenuItem("Принтер");
        printerItem.addActionListener(e -> GUICommons.showPrinterChoosingDialog(this));
        settingsMenu.add(printerItem);
        JMenuItem blankItem = new JMenuItem("Бланк");
        blankItem.addActionListener(e -> GUICommons.showBlankChoosingDialog(this));
        settingsMenu.add(blankItem);
        settingsMenu.addSeparator();
        JMenuItem consoleItem = new JMenuItem("Консоль");
        consoleItem.addActionListener(e -> {
            Env.consoleFrame.setVisible(true);
            Env.consoleFrame.toFront();
        });
        settingsMenu.add(consoleItem);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(settingsMenu);
        setJMenuBar(menuBar);

        setSize(1024, 700);
        setLocationRelativeTo(null);
        // ======== END ========
    }

    /**
     * Shows the window, readies the devices marked connected and asks for the printing settings
     * that are missing. Runs on the Swing thread.
     */
    public void startWork() {
        setVisible(true);
        // Boolean.TRUE.equals counts a setting that was never saved (null) as off.
        boolean kkt = Boolean.TRUE.equals(Pref.getConnectedKKT());
        boolean pinPad = Boolean.TRUE.equals(Pref.getConnectedTerminal());
        if (kkt || pinPad) {
            waitingDialog = new CountedWaitingDialog(new WaitingDialog(this, "Подключение оборудования..."));
            try {
                // Loads before any device call makes a COM object. Throwable is caught so that a
                // link error from the native library is shown too, and then neither device is
                // started.
                JacobLibrary.load();
                if (kkt) initKKT();
                if (pinPad) initPinPad();
            } catch (Throwable e) {
                GUICommons.showErrorDialog(this, "не удалось подключить оборудование", e);
            }
            // The show hops from the scheduler's thread to the Swing thread; the delay counts from
            // after the device calls were started.
            scheduler.schedule(() -> SwingUtilities.invokeLater(waitingDialog::show),
                    WAITING_DELAY_MS, TimeUnit.MILLISECONDS);
        }
        // after the login window is gone
        SwingUtilities.invokeLater(() -> GUICommons.requestPrintingInit(this));
    }

    private void initKKT() {
        // Only settings saved in Pref are passed to FiscalRegShtrihM; a null one is skipped.
        Integer comPort = Pref.getKKTComPort();
        Integer department = Pref.getKKTDepartment();
        String passwordAdmin = Pref.getKKTPasswordAdmin();
        String passwordCashier = Pref.getKKTPasswordCashier();
        if (comPort != null) FiscalRegShtrihM.setComPort(comPort);
        if (department != null) FiscalRegShtrihM.setDepartment(department);
        if (passwordAdmin != null) FiscalRegShtrihM.setPasswordAdmin(passwordAdmin);
        if (passwordCashier != null) FiscalRegShtrihM.setPasswordCashier(passwordCashier);
        // Env.loginUser must be non-null here.
        FiscalRegShtrihM.setCashierName(Env.loginUser.getName());
        try {
            // checks the settings before anything is queued
            FiscalRegShtrihM.connected(new ConnectedListener() {
                @Override
                public void onConnected() {
                    Env.kktReady = true;
                    // The serial read opens its own operation before this callback ends the
                    // connect operation.
                    waitingDialog.operationStarted();
                    FiscalRegShtrihM.getSerialNumber(new GetSerialListener() {
                        @Override
                        public void onGetSerial(@NotNull String serialNumber) {
                            Env.serialNumberKKT = serialNumber;
                            waitingDialog.operationEnd();
                        }

                        @Override
                        public void onError(@NotNull Exception e) {
                            waitingDialog.operationEnd();
                            GUICommons.showErrorDialog(MainFrame.this, "не удалось прочитать заводской номер ККТ", e);
                        }
                    });
                    waitingDialog.operationEnd();
                }

                @Override
                public void onUnexpectedError(@NotNull Exception e) {
                    // Shown with the same message as an ordinary connect error.
                    onError(e);
                }

                @Override
                public void onError(@NotNull Exception e) {
                    waitingDialog.operationEnd();
                    GUICommons.showErrorDialog(MainFrame.this, "не удалось подключить ККТ", e);
                }
            });
            // Started only after connected has returned, so an IllegalStateException from it
            // leaves no operation open.
            waitingDialog.operationStarted();
        } catch (IllegalStateException e) {
            // Only the exception's message is shown, after the ККТ: prefix.
            GUICommons.showMessageDialog(this, "ККТ: " + e.getMessage());
        }
    }

    private void initPinPad() {
        // Started before check: the callbacks come through invokeLater and this runs on the Swing
        // thread, so none of them can end the operation first.
        waitingDialog.operationStarted();
        PinPadSberbank.check(new PinPadCheckListener() {
            @Override
            public void onSuccess() {
                // Set only when the check succeeds; errors leave it unchanged.
                Env.posReady = true;
                waitingDialog.operationEnd();
            }

            @Override
            public void onError(@NotNull Exception e) {
                waitingDialog.operationEnd();
                GUICommons.showErrorDialog(MainFrame.this, "не удалось подключить терминал", e);
            }

            @Override
            public void onUnexpectedError(@NotNull Exception e) {
                onError(e);
            }
        });
    }
}
