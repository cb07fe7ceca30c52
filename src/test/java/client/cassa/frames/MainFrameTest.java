package client.cassa.frames;

import client.cassa.Env;
import client.cassa.Executors;
import client.cassa.print.TicketPrinting;
import client.cassa.utils.Pref;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import server.protocol2.cassa.CassaUser;
import server.protocol2.common.LoginUser;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Starts the main frame with a fiscal register and a payment terminal both marked as connected,
 * then checks that both report ready and that a register serial number was read. The device
 * preferences are set before the frame is built, and the readiness flags and serial number are
 * cleared first, so only this run can set them. tearDown disposes every MainFrame still open.
 */
class MainFrameTest {
    @AfterEach
    void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) if (w instanceof MainFrame) w.dispose();
        });
    }

    @Test
    void readiesTheConnectedDevices() throws Exception {
        Pref.setZone(true);
        Pref.setUser(new CassaUser(new CassaUser.Frontend(1, "Касса", "main-frame-test")));
        TicketPrinting.setSaveToFile(true);
        TicketPrinting.setThermoTemplateNameOrA4Key(TicketPrinting.A4_KEY);
        Pref.setConnectedKKT(true);
        Pref.setConnectedTerminal(true);
        Pref.setKKTComPort(3);
        Pref.setKKTDepartment(1);
        Pref.setKKTPasswordAdmin("30");
        Env.loginUser = new LoginUser("Кассир");
        Env.kktReady = false;
        Env.posReady = false;
        Env.serialNumberKKT = null;

        // invokeLater leaves the test thread free to poll; the loop waits at most 100 × 50 ms,
        // about five seconds, and then the asserts judge the outcome.
        SwingUtilities.invokeLater(() -> new MainFrame(Executors.scheduledExecutorService).startWork());
        for (int i = 0; i < 100 && (Env.serialNumberKKT == null || !Env.posReady); i++) Thread.sleep(50);
        assertTrue(Env.kktReady);
        assertTrue(Env.posReady);
        assertNotNull(Env.serialNumberKKT);
    }
}
