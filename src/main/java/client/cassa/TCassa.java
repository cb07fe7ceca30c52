/*
 * Starts the cashier desktop client. main reads the flags, may relaunch the program as a jar in a
 * new JVM with a heap size based on physical memory, and otherwise builds a TCassa. The
 * constructor installs an error handler and a shutdown hook, builds the network pool from
 * endpoint.properties, then on the Swing event thread routes stdout/stderr into a console window
 * and opens the login frame. The login frame calls authComplete, which records the zone and user
 * in Env and starts the main frame. Failures at each stage show a dialog and exit with status 1, 2
 * or 3, which also runs the shutdown hook that logs out and stops the transport.
 */
package client.cassa;

import client.cassa.frames.AuthFrame;
import client.cassa.frames.MainFrame;
import client.cassa.listeners.AuthFrameListener;
import client.cassa.net.NetPoolListener;
import client.cassa.utils.GUICommons;
import client.cassa.utils.Pref;
import client.component.ConsoleFrame;
import client.component.auth.AuthZone;
import client.component.menu.TextComponentMouseEventQueue;
import client.net2.jetty.JettyNetTransport;
import client.net2.listener.LatchNetListener;
import client.net2.listener.NetAdapter;
import client.net2.listener.mode.EventMode;
import client.net2.onenio.OneNioDataConverter;
import client.net2.service.TypedNetPool;
import client.net2.service.TypedNetService;
import client.utils.ConfigurationRO;
import client.utils.ConsoleOutputStream;
import client.utils.L10n;
import client.utils.Utils;

import com.sun.management.OperatingSystemMXBean;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.common.LoginUser;
import server.protocol2.onenio.OneNioSerializer;

public final class TCassa implements AuthFrameListener {

    public TCassa(@Nullable String xmxParam) {
        // Any uncaught exception on any thread is shown in an error dialog, apart from the one
        // message filtered below.
        Thread.setDefaultUncaughtExceptionHandler((t, ex) -> {
            // this known error is silently ignored
            if (ex instanceof IllegalStateException &&
                    ex.getMessage() != null &&
                    ex.getMessage().equals("RunnableQueue not started or has exited")) {
                return;
            }
            GUICommons.showErrorDialog(null, ex.getMessage(), ex);
        });

        // shutdown
        Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));

        // ColorProfile Management System (CMM)
        String[] javaVersionParts = System.getProperty("java.version").split("\\.");
        // For "1.8.0_281" the second part is "8", so the property is set; for "11.0.2" it is "0",
        // and a bare "17" has only one part, so in both cases it is left unset.
        if (javaVersionParts.length > 1 && Integer.parseInt(javaVersionParts[1]) >= 8) {
            System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
        }

        final URI realZoneUri;
        final URI testZoneUri;
        try {
            // Env.testZone must already hold the value from the -test flag that main parsed before
            // this constructor ran.
            Pref.setZone(Env.testZone);
            ConfigurationRO config = new ConfigurationRO(getClass().
                    getResourceAsStream("/resources/endpoint.properties"));
            realZoneUri = URI.create(config.getProperty("realURI"));
            testZoneUri = URI.create(config.getProperty("testURI"));

            final JettyNetTransport transport;
            // The no-argument constructor is used only on Java 8 before update 252; every other
            // runtime passes 60_000L.
            if (Utils.getJavaMajorVersion() == 8 && Utils.getJavaMinorVersion() < 252) {
                transport = new JettyNetTransport();
            } else {
                transport = new JettyNetTransport(60_000L);
            }
            transport.setIdleTimeout(600_000L);
            transport.start();

            OneNioDataConverter dataConverter = new OneNioDataConverter();
            OneNioSerializer.init(true);

            TypedNetService<Request, Response> netService = new TypedNetService.Builder<>(realZoneUri,
                    transport,
                    dataConverter,
                    Request.class,
                    Response.class)
                    .withDefaultTimeout(20000L)
                    .withDefaultEventMode(EventMode.EDT_INVOKE_LATER)
                    .build();
            // Until this assignment Env.net is null, which is why shutdown checks it: a failure
            // above exits through the hook with no pool.
            Env.net = new TypedNetPool<>(netService);
            Env.net.addPoolListener(new NetPoolListener());
        } catch (Exception e) {
            handleException(e, 1);
            return;
        }

        // The custom event queue is pushed before any window is created, so every component's
        // mouse events pass through it.
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(new TextComponentMouseEventQueue());

        SwingUtilities.invokeLater(() -> {
            /* INIT FROM EDT */
            try {
                // If the cross-platform look and feel can't be set, the default one stays and
                // startup goes on.
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            } catch (Exception ignored) {
            }

            try {
                /* Создание консоли */
                L10n.localize();
                Env.consoleFrame = new ConsoleFrame();
                ConsoleOutputStream.Appender appender = new ConsoleOutputStream.TextPaneAppender(Env.consoleFrame.getConsoleTextPane(),
                        Env.consoleFrame.getRegularStyle(),
                        Env.consoleFrame.getErrorStyle());
                // The original System.out and System.err are read here, before they are replaced
                // below.
                ConsoleOutputStream out = new ConsoleOutputStream(System.out, appender, false);
                ConsoleOutputStream err = new ConsoleOutputStream(System.err, appender, true);
                // Autoflush is on, so each println reaches the console pane at once.
                System.setOut(new PrintStream(out, true, out.getEncoding()));
                System.setErr(new PrintStream(err, true, err.getEncoding()));
                // In a relaunched process the -Xmx value that restartApp appended as a program
                // argument is printed here.
                System.out.println(Utils.getSystemInfo());
                if (xmxParam != null) {
                    System.out.println(xmxParam);
                }

                // The frame gets this object as its listener, so a successful login comes back
                // through authComplete.
                new AuthFrame(realZoneUri, testZoneUri, TCassa.this).setVisible(true);
            } catch (Exception e) {
                handleException(e, 2);
            }
        });
    }

    @Override
    public void authComplete(final @NotNull AuthZone zone, final @NotNull LoginUser user) {
        try {
            // The zone chosen in the login frame replaces any value set from the -test flag.
            Env.testZone = zone == AuthZone.TEST;
            Env.loginUser = user;

            Env.mainFrame = new MainFrame(Executors.scheduledExecutorService);
            ((MainFrame)Env.mainFrame).startWork();
        } catch (Exception e) {
            handleException(e, 3);
        }
    }

    private void shutdown() {
        // Executors.finish runs first, before the logout request and the transport stop below.
        Executors.finish();
        if (Env.net != null) {
            final TypedNetService<Request, Response> service = Env.net.getService();
            if (service.getAuthorization() != null) {
                // The request goes out only if the service still holds an authorization, meaning a
                // user logged in.
                LatchNetListener<Request, Response> latchNetListener = new LatchNetListener<>(new NetAdapter<>());
                // STANDARD replaces the pool's default EDT_INVOKE_LATER mode, so the reply doesn't
                // depend on the Swing event queue while the JVM shuts down.
                Env.net
                        .create("LOGOUT", Request.empty())
                        .eventMode(EventMode.STANDARD)
                        .timeout(5000L)
                        .send(latchNetListener);
                // Blocks until the latch listener is notified, which the 5000L timeout bounds;
                // only then is the transport stopped.
                latchNetListener.awaitUninterruptibly();
            }
            ((JettyNetTransport) service.getTransport()).tryStop();
        }
    }

    /**
     * Status 1 means network setup failed, 2 means console or login window setup failed, and 3
     * means the main frame failed after login.
     */
    private void handleException(Exception e, int exitStatus) {
        GUICommons.showErrorStackTraceDialog(null, "не удалось запустить Кассу", e);
        System.exit(exitStatus);
    }

    public static void main(String[] args) {
        boolean restarted = false;
        String xmxParam = null;
        // Flags match case-insensitively; for -Xmx arguments the last one given is kept.
        for (String arg : args) {
            if (arg.equalsIgnoreCase("-test")) {
                Env.testZone = true;
            }
            if (arg.equalsIgnoreCase("-restarted")) {
                restarted = true;
            }
            if (arg.startsWith("-Xmx")) {
                xmxParam = arg;
            }
        }
        // From Java 8 update 261 on, the TLS client is limited to TLS 1.3 and 1.2.
        if (Utils.getJavaMajorVersion() == 8 && Utils.getJavaMinorVersion() >= 261) {
            System.setProperty("jdk.tls.client.protocols", "TLSv1.3,TLSv1.2");
        }
        // When a new process was launched, this one returns without starting the client; if the
        // relaunch didn't happen, the client runs in this JVM.
        if (!restarted) {
            if (restartApp(args)) return;
        }
        new TCassa(xmxParam);
    }

    private static boolean restartApp(@NotNull String[] args) {
        boolean result = false;
        try {
            String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "javaw";
            // Resolves where the classes were loaded from; only a .jar location leads to a
            // relaunch, so running from a class directory returns false.
            File currentJar = new File(TCassa.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (currentJar.getName().endsWith(".jar")) {
                String xmxStr = "-Xmx1024M";
                // Only a 64-bit JVM gets a heap based on physical memory; any other JVM keeps
                // 1024M.
                if ("64".equals(System.getProperty("sun.arch.data.model"))) {
                    long totalMemorySize = 0;
                    try {
                        OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
                        totalMemorySize = operatingSystemMXBean.getTotalPhysicalMemorySize();
                    } catch (Exception ignored) {
                    }
                    long gb = 1024 * 1024 * 1024;
                    // With 8 GiB of memory this gives 6144M and with 6 GiB 4096M; at 5 GiB or
                    // less, or when the memory query failed and the total stayed 0, it gives
                    // 2048M.
                    xmxStr = totalMemorySize > 7 * gb ? "-Xmx6144M" : totalMemorySize > 5 * gb ? "-Xmx4096M" : "-Xmx2048M";
                }

                /* Build command: java -jar application.jar */
                ArrayList<String> command = new ArrayList<>();

                command.add(javaBin);
                command.add(xmxStr);
                command.add("-jar");
                command.add(currentJar.getPath());
                // The original arguments are passed on unchanged, so a -test flag carries over to
                // the new process.
                command.addAll(Arrays.asList(args));
                // flags
                command.add(xmxStr);
                // The -restarted marker makes the new process skip restartApp, so the program
                // doesn't relaunch in a loop.
                command.add("-restarted");

                final ProcessBuilder builder = new ProcessBuilder(command);
                // Starts the new process without waiting for it; success here means only that it
                // was launched.
                builder.start();
                result = true;
            }
        } catch (URISyntaxException | IOException e) {
            // On a bad code source location or a failed launch the result stays false and the
            // client starts in this JVM.
            e.printStackTrace();
        }
        return result;
    }
}
