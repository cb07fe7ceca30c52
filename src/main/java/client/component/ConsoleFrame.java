/*
 * Console window with a read-only monospaced text pane and two styles, regular and a red error
 * style derived from it. Other code fetches the pane and the styles through the getters to append
 * output. Closing the window hides it rather than disposing it, so it can be shown again with its
 * text kept.
 */
package client.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.jetbrains.annotations.NotNull;

/**
 * The program's console: standard output in the regular style, errors in red. Closing only hides it.
 */
public class ConsoleFrame extends JFrame {
    private final JTextPane consoleTextPane = new JTextPane();
    private final Style regularStyle;
    private final Style errorStyle;

    public ConsoleFrame() {
        super("Консоль");
        consoleTextPane.setEditable(false);
        consoleTextPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        regularStyle = consoleTextPane.addStyle("regular", defaultStyle);
        // errorStyle has regularStyle as its parent, so it keeps the regular font and overrides
        // only the colour.
        errorStyle = consoleTextPane.addStyle("error", regularStyle);
        StyleConstants.setForeground(errorStyle, Color.RED);
        // Hiding instead of disposing keeps the pane and its text alive for the next time the
        // window is shown.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        getContentPane().add(new JScrollPane(consoleTextPane), BorderLayout.CENTER);
        setSize(800, 500);
        // A null reference centres the 800 by 500 window on the screen.
        setLocationRelativeTo(null);
    }

    @NotNull
    public JTextPane getConsoleTextPane() {
        return consoleTextPane;
    }

    @NotNull
    public Style getRegularStyle() {
        return regularStyle;
    }

    @NotNull
    public Style getErrorStyle() {
        return errorStyle;
    }
}
