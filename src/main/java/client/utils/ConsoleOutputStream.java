package client.utils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;

import org.jetbrains.annotations.NotNull;

/**
 * Writes to the old stream and, on every flush, appends the text collected so far to the console.
 */
public class ConsoleOutputStream extends OutputStream {
    @NotNull
    private final PrintStream oldStream;
    @NotNull
    private final Appender appender;
    private final boolean error;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public ConsoleOutputStream(@NotNull PrintStream oldStream, @NotNull Appender appender, boolean error) {
        this.oldStream = oldStream;
        this.appender = appender;
        this.error = error;
    }

    /**
     * The encoding of the old stream, so that what it gets reads right where it goes.
     */
    @NotNull
    public String getEncoding() {
        String encoding = System.getProperty(error ? "sun.stderr.encoding" : "sun.stdout.encoding");
        return encoding != null ? encoding : Charset.defaultCharset().name();
    }

    @Override
    public synchronized void write(int b) {
        oldStream.write(b);
        buffer.write(b);
    }

    @Override
    public synchronized void write(@NotNull byte[] b, int off, int len) {
        oldStream.write(b, off, len);
        buffer.write(b, off, len);
    }

    /**
     * Text is passed on only here, so a character split over two writes is never cut.
     */
    @Override
    public synchronized void flush() {
        oldStream.flush();
        if (buffer.size() == 0) return;
        appender.append(new String(buffer.toByteArray(), Charset.forName(getEncoding())), error);
        buffer.reset();
    }

    public interface Appender {
        void append(@NotNull String text, boolean error);
    }

    public static class TextPaneAppender implements Appender {
        @NotNull
        private final JTextPane textPane;
        @NotNull
        private final Style regularStyle;
        @NotNull
        private final Style errorStyle;

        public TextPaneAppender(@NotNull JTextPane textPane, @NotNull Style regularStyle, @NotNull Style errorStyle) {
            this.textPane = textPane;
            this.regularStyle = regularStyle;
            this.errorStyle = errorStyle;
        }

        @Override
        public void append(@NotNull String text, boolean error) {
            SwingUtilities.invokeLater(() -> {
                Document document = textPane.getDocument();
                try {
                    document.insertString(document.getLength(), text, error ? errorStyle : regularStyle);
                } catch (BadLocationException ignored) {
                    // the end of the document is always a valid place
                }
                textPane.setCaretPosition(document.getLength());
            });
        }
    }
}
