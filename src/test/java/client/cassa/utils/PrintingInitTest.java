/*
 * Drives GUICommons.requestPrintingInit through its dialogs the way a user would.
 * requestPrintingInit runs the call on the event thread and hands its result back as a future.
 * await polls the open windows until a matching one shows, and click and select press buttons and
 * pick list values through invokeAndWait. setUp selects the test zone and a dedicated user and
 * clears the printer, file-saving and template settings, so the first scenario finds nothing
 * configured. The scenarios in the single test build on each other's leftover settings and must
 * keep their order.
 */
package client.cassa.utils;

import client.cassa.Env;
import client.cassa.dialogs.BlankChoosingDialog;
import client.cassa.dialogs.PrinterChoosingDialog;
import client.cassa.print.TicketPrinting;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.protocol2.cassa.CassaUser;

import static org.junit.jupiter.api.Assertions.*;

class PrintingInitTest {
    @BeforeAll
    static void setUp() {
        Pref.setZone(true);
        Pref.setUser(new CassaUser(new CassaUser.Frontend(1, "Касса", "printing-test")));
        // All three printing settings are reset so the first call has to ask for both the printer
        // and the blank.
        TicketPrinting.setPrinter(null);
        TicketPrinting.setSaveToFile(false);
        TicketPrinting.setThermoTemplateNameOrA4Key(null);
        // Later steps select "Термо 80" from the blank dialog's list, so that name must be in this
        // set.
        Env.templateSet = Set.of("Термо 58", "Термо 80");
    }

    @Test
    void asksForWhatIsMissing() throws Exception {
        // printer dialog cancelled: the blank dialog refuses to open and the user is told why
        CompletableFuture<Boolean> shown = requestPrintingInit();
        // Cancelling the printer dialog is followed by a dialog titled "Настройка печати", whose
        // first button (text null) is pressed to close it.
        click(await(w -> w instanceof PrinterChoosingDialog), "Отмена");
        click(await(w -> w instanceof JDialog && "Настройка печати".equals(((JDialog) w).getTitle())), null);
        // The call still completes with true here, but no template has been stored.
        assertTrue(shown.get(10, TimeUnit.SECONDS));
        assertNull(TicketPrinting.getThermoTemplateNameOrA4Key());

        // save to file, then a thermo template
        shown = requestPrintingInit();
        // The same dialog is used for two clicks, so it is looked up once.
        Window printerDialog = await(w -> w instanceof PrinterChoosingDialog);
        click(printerDialog, "Сохранять билеты в файл");
        click(printerDialog, "ОК");
        select(await(w -> w instanceof BlankChoosingDialog), "Термо 80");
        assertTrue(shown.get(10, TimeUnit.SECONDS));
        assertTrue(TicketPrinting.isSaveToFile());
        assertEquals("Термо 80", TicketPrinting.getThermoTemplateNameOrA4Key());

        // only the blank is missing: the printer dialog is skipped
        TicketPrinting.setThermoTemplateNameOrA4Key(null);
        shown = requestPrintingInit();
        // With the file option and a thermo template already stored from the previous step, only
        // the template was cleared, so the blank dialog is the first window to appear.
        select(await(w -> w instanceof BlankChoosingDialog), TicketPrinting.A4_KEY);
        assertTrue(shown.get(10, TimeUnit.SECONDS));
        assertEquals(TicketPrinting.A4_KEY, TicketPrinting.getThermoTemplateNameOrA4Key());

        // Everything is configured at this point, and the call returns false; it is made directly
        // on the test thread.
        assertFalse(GUICommons.requestPrintingInit(null));
    }

    private static CompletableFuture<Boolean> requestPrintingInit() {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        // Running the call through invokeLater keeps the test thread free to find and operate the
        // dialogs while the call is in progress, and the future carries its return value back.
        SwingUtilities.invokeLater(() -> result.complete(GUICommons.requestPrintingInit(null)));
        return result;
    }

    private static Window await(Predicate<Window> predicate) throws InterruptedException {
        // Up to 100 polls, 100 ms apart, so roughly 10 seconds pass before the AssertionError.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                // getWindows also lists windows that were closed earlier, so only showing ones are
                // tested.
                if (window.isShowing() && predicate.test(window)) return window;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("window not shown");
    }

    private static void select(Window dialog, String blank) throws Exception {
        // The first JList found in the dialog gets the value; false means the list is not scrolled
        // to it. The OK button then confirms the choice.
        SwingUtilities.invokeAndWait(() -> ((JList<?>) find(dialog, JList.class, null)).setSelectedValue(blank, false));
        click(dialog, "ОК");
    }

    private static void click(Window window, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(window, AbstractButton.class, text)).doClick());
    }

    /**
     * Depth-first search that returns the first component of the type. With text null any such
     * component matches; with text given the component is cast to AbstractButton, so text only
     * works when the type is a button type.
     */
    private static Component find(Container container, Class<?> type, String text) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return c;
            Component found = c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null) return found;
        }
        return null;
    }
}
