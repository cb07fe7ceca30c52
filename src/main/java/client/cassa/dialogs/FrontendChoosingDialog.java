/*
 * Lets the user pick one interface from the CassaUser list, with the first row preselected.
 * Choosing by the button, Enter or a double click puts the user into Env.cassaUser and Pref,
 * closes the dialog and then calls iDo.success. Cancel and the close box both go to cancel, which
 * closes the dialog and calls iDo.fail. The caller learns the outcome only through iDo.
 */
package client.cassa.dialogs;

import client.cassa.Env;
import client.cassa.utils.IDo;
import client.cassa.utils.Pref;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.cassa.CassaUser;

/**
 * Choice of the interface to work through. The choice becomes Env.cassaUser and the user of Pref;
 * closing without a choice fails.
 */
public class FrontendChoosingDialog extends JDialog {
    /**
     * Holds its own array copy of frontendUserList, so later changes to that list don't reach the
     * dialog.
     */
    private final JList<CassaUser> frontendList;
    /**
     * Told the outcome after the dialog has been disposed.
     */
    @NotNull
    private final IDo iDo;

    public FrontendChoosingDialog(@Nullable Window owner, @NotNull ModalityType modalityType,
                                  @NotNull List<CassaUser> frontendUserList, @NotNull IDo iDo) {
        super(owner, "Выбор интерфейса", modalityType);
        this.iDo = iDo;
        frontendList = new JList<>(frontendUserList.toArray(new CassaUser[0]));
        frontendList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With an empty list, index 0 selects nothing, and choose then returns without closing.
        frontendList.setSelectedIndex(0);
        frontendList.setVisibleRowCount(8);
        frontendList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The first click of the double click has already selected the row, so choose
                // takes that one.
                if (e.getClickCount() == 2) choose();
            }
        });

        JButton chooseButton = new JButton("Выбрать");
        chooseButton.addActionListener(e -> choose());
        JButton cancelButton = new JButton("Отмена");
        cancelButton.addActionListener(e -> cancel());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(chooseButton);
        buttonPanel.add(cancelButton);

        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        panel.add(new JLabel("Выберите интерфейс:"), BorderLayout.NORTH);
        panel.add(new JScrollPane(frontendList), BorderLayout.CENTER);
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(chooseButton);

        setIconImages(Env.frameIcons);
        // Keeps Swing from just hiding the window, so the close box runs cancel through the
        // listener below and the caller gets fail.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    private void choose() {
        CassaUser user = frontendList.getSelectedValue();
        // With no selection the dialog stays open.
        if (user == null) return;
        Env.cassaUser = user;
        Pref.setUser(user);
        dispose();
        iDo.success();
    }

    private void cancel() {
        dispose();
        iDo.fail();
    }
}
