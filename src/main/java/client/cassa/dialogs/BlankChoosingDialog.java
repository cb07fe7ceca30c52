/*
 * Lists the ticket blanks, with the A4 key first and then the names in Env.templateSet, and on OK
 * stores the selected one in TicketPrinting. The constructor throws before building anything when
 * there is neither a printer nor saving to file. It then preselects the current blank, or the A4
 * key when none is set. Cancel and the close box drop the choice.
 */
package client.cassa.dialogs;

import client.cassa.Env;
import client.cassa.print.TicketPrinting;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlankChoosingDialog extends JDialog {
    private JList<String> blankList;

    /**
     * @throws IllegalStateException while neither a printer is chosen nor saving to file is on
     */
    public BlankChoosingDialog(@Nullable Window owner, @NotNull ModalityType modalityType) {
        super(owner, modalityType);
        // The check comes right after super, before any component is built or the window packed.
        if (TicketPrinting.getPrinter() == null && !TicketPrinting.isSaveToFile()) {
            throw new IllegalStateException("Не выбран принтер");
        }
        initComponents();
        String current = TicketPrinting.getThermoTemplateNameOrA4Key();
        // A stored name missing from the list leaves no row selected; true scrolls the selected
        // row into view.
        blankList.setSelectedValue(current != null ? current : TicketPrinting.A4_KEY, true);
        pack();
        setLocationRelativeTo(owner);
    }

    private void okButtonActionPerformed() {
        TicketPrinting.setThermoTemplateNameOrA4Key(blankList.getSelectedValue());
        dispose();
    }

    private void initComponents() {
        DefaultListModel<String> blankListModel = new DefaultListModel<>();
        blankListModel.addElement(TicketPrinting.A4_KEY);
        // Copying into a TreeSet sorts the names and drops duplicates, while the A4 key stays on
        // top: a set of {"b", "a"} gives A4_KEY, a, b.
        for (String templateName : new TreeSet<>(Env.templateSet)) {
            blankListModel.addElement(templateName);
        }
        blankList = new JList<>(blankListModel);
        blankList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        blankList.setVisibleRowCount(8);
        JButton okButton = new JButton("ОК");
        okButton.addActionListener(e -> okButtonActionPerformed());
        JButton cancelButton = new JButton("Отмена");
        cancelButton.addActionListener(e -> dispose());

        // ======== this ========
        setIconImages(Env.frameIcons);
        // Closing the window disposes it without saving, as Cancel does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Выбор бланка");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(new JScrollPane(blankList), BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        // Enter presses OK.
        getRootPane().setDefaultButton(okButton);
        // ======== END ========
    }
}
