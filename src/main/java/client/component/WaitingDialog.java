/*
 * Modal wait window showing a message above an indeterminate progress bar. While it is shown it
 * blocks input to the whole application, until its owner hides or disposes it.
 */
package client.component;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal dialog that keeps the user waiting while work runs; the user cannot close it, the work's
 * owner hides it.
 */
public class WaitingDialog extends JDialog {
    public WaitingDialog(@Nullable Window owner, @NotNull String message) {
        // With APPLICATION_MODAL, setVisible(true) blocks the caller until the dialog is hidden,
        // so the work must already be running on another thread.
        super(owner, "Подождите", ModalityType.APPLICATION_MODAL);
        // The close button does nothing, so only code can end the wait.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        panel.add(new JLabel(message), BorderLayout.CENTER);
        panel.add(progressBar, BorderLayout.SOUTH);
        setContentPane(panel);
        setResizable(false);
        // pack runs first so the dialog has its final size before it is centred on the owner.
        pack();
        setLocationRelativeTo(owner);
    }
}
