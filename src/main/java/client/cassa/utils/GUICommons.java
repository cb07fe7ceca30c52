/*
 * Static helpers for the cash-desk Swing UI. They open modal dialogs for printing setup when
 * TicketPrinting lacks a printer or a template, and they show information and error messages with
 * JOptionPane. The error helpers show a NetException's user-facing text when it has some, and
 * otherwise a generic message. In both cases they print the stack trace.
 */
package client.cassa.utils;

import client.cassa.dialogs.BlankChoosingDialog;
import client.cassa.dialogs.PrinterChoosingDialog;
import client.cassa.net.NetException;
import client.cassa.print.TicketPrinting;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GUICommons {
    private GUICommons() {
    }

    /**
     * Opens the printer dialog only when there is no printer and saving to file is off, then opens
     * the template dialog when no template or A4 key is set. Both dialogs are application-modal,
     * so each call blocks until its dialog closes. A true result means a dialog was opened, not
     * that setup was finished.
     */
    public static boolean requestPrintingInit(Window owner) {
        boolean request = false;
        if (TicketPrinting.getPrinter() == null && !TicketPrinting.isSaveToFile()) {
            request = true;
            showPrinterChoosingDialog(owner);
        }

        if (TicketPrinting.getThermoTemplateNameOrA4Key() == null) {
            request = true;
            showBlankChoosingDialog(owner);
        }

        return request;
    }

    public static void showPrinterChoosingDialog(Window owner) {
        JDialog printerDialog = new PrinterChoosingDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
        printerDialog.setVisible(true);
    }

    public static void showBlankChoosingDialog(Window owner) {
        try {
            JDialog templateDialog = new BlankChoosingDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
            templateDialog.setVisible(true);
        } catch (IllegalStateException e) {
            JOptionPane.showMessageDialog(owner, "Выберите, пожалуйста, принтер", "Настройка печати", JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void showMessageDialog(@Nullable Component parentComponent, @NotNull String message) {
        JOptionPane.showMessageDialog(parentComponent, message, "Внимание", JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showErrorDialog(@Nullable Component parentComponent, @Nullable String message, @NotNull NetException e) {
        // Without user-facing text, the cast selects the Throwable overload for the generic
        // message rather than calling this method again.
        if (e.getErrorForUser() != null) {
            showErrorForUserDialog(parentComponent, e);
            e.printStackTrace();
        } else {
            showErrorDialog(parentComponent, message, (Throwable) e);
        }
    }

    public static void showErrorDialog(@Nullable Component parentComponent, @Nullable String message, @NotNull Throwable e) {
        showErrorDialog(parentComponent, message);
        e.printStackTrace();
    }

    public static void showErrorForUserDialog(@Nullable Component parentComponent, @NotNull NetException e) {
        // Writes the user text and the exception's stack trace text to standard output before the
        // blocking dialog appears.
        System.out.println("\n" + e.getErrorForUser() + "\n" + e.getExceptionStackTrace());
        JOptionPane.showMessageDialog(parentComponent,
                e.getErrorForUser(),
                "Внимание",
                JOptionPane.ERROR_MESSAGE
        );
    }

    public static void showErrorDialog(@Nullable Component parentComponent, @Nullable String message) {
        String msg = "Произошла ошибка: " + message;
        System.out.println("\n" + msg);
        JOptionPane.showMessageDialog(parentComponent,
                msg,
                "Внимание",
                JOptionPane.ERROR_MESSAGE
        );
    }

    public static void showErrorStackTraceDialog(@Nullable Component parentComponent, @Nullable String message, @NotNull Throwable e) {
        // The stack trace is rendered into a string so it can appear below the message; a null
        // message falls back to e.getMessage().
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        JOptionPane.showMessageDialog(parentComponent,
                "Произошла ошибка: " + (message == null ? e.getMessage() : message) + "\n\n" + sw.toString(),
                "Внимание",
                JOptionPane.ERROR_MESSAGE
        );
    }

}
