package client.net2.listener.mode;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * The thread the listeners of a request are called on.
 */
public enum EventMode {
    /**
     * The network thread (the sender's own thread for SENDING).
     */
    STANDARD {
        @Override
        public void dispatch(@NotNull Runnable runnable) {
            runnable.run();
        }
    },
    EDT_INVOKE_LATER {
        @Override
        public void dispatch(@NotNull Runnable runnable) {
            SwingUtilities.invokeLater(runnable);
        }
    };

    public abstract void dispatch(@NotNull Runnable runnable);
}
