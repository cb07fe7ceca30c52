/*
 * Wires two ConsoleOutputStreams, one regular and one for errors, to a single TextPaneAppender
 * over a ConsoleFrame's text pane. It checks that printed text reaches the pane in the regular or
 * error style, and that the regular stream's text is also copied to the stream it wraps.
 */
package client.utils;

import client.component.ConsoleFrame;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConsoleOutputStreamTest {
    @Test
    void outputGoesToTheOldStreamAndTheConsoleErrorsInTheirStyle() throws Exception {
        ConsoleFrame frame = new ConsoleFrame();
        ConsoleOutputStream.Appender appender = new ConsoleOutputStream.TextPaneAppender(frame.getConsoleTextPane(),
                frame.getRegularStyle(), frame.getErrorStyle());
        ByteArrayOutputStream oldOut = new ByteArrayOutputStream();
        // The third argument is false for the regular stream and true for the error stream, which
        // is the one whose text must take the error style.
        ConsoleOutputStream out = new ConsoleOutputStream(new PrintStream(oldOut), appender, false);
        ConsoleOutputStream err = new ConsoleOutputStream(new PrintStream(new ByteArrayOutputStream()), appender, true);
        // Writing through a PrintStream in the stream's own encoding lets the Cyrillic bytes
        // decode back to the same text, and autoflush pushes the line out at println.
        new PrintStream(out, true, out.getEncoding()).println("Привет");
        new PrintStream(err, true, err.getEncoding()).println("Ошибка");
        // An empty task run with invokeAndWait returns only after every event queued before it has
        // run, so any pane update the appender posted to the event thread is applied before the
        // checks.
        SwingUtilities.invokeAndWait(() -> {
        });

        StyledDocument document = frame.getConsoleTextPane().getStyledDocument();
        assertEquals("Привет\nОшибка\n", document.getText(0, document.getLength()));
        // Only the regular stream's text appears in its old stream; the error line went to a
        // separate buffer.
        assertEquals("Привет\n", oldOut.toString(out.getEncoding()));
        Color errorColor = StyleConstants.getForeground(frame.getErrorStyle());
        // "Привет\n" covers offsets 0 to 6, so offset 0 is regular text and offset 8 falls inside
        // "Ошибка".
        assertNotEquals(errorColor, StyleConstants.getForeground(document.getCharacterElement(0).getAttributes()));
        assertEquals(errorColor, StyleConstants.getForeground(document.getCharacterElement(8).getAttributes()));
        frame.dispose();
    }
}
