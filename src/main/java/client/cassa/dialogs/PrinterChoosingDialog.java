/*
 * Lets the user pick a printer by name from the print services the system reports, and switch
 * saving tickets to a file on or off. The constructor preselects both from TicketPrinting. OK
 * writes both back; Cancel and the close box write nothing.
 */
package client.cassa.dialogs;

import client.cassa.Env;
import client.cassa.print.TicketPrinting;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PrinterChoosingDialog extends JDialog {
    private JList<String> printerList;
    private JCheckBox saveToFileCheckBox;

    public PrinterChoosingDialog(@Nullable Window owner, @NotNull ModalityType modalityType) {
        super(owner, modalityType);
        initComponents();
        // Matches by equals against the names; null or a printer no longer listed leaves no row
        // selected.
        printerList.setSelectedValue(TicketPrinting.getPrinter(), true);
        saveToFileCheckBox.setSelected(TicketPrinting.isSaveToFile());
        pack();
        setLocationRelativeTo(owner);
    }

    private void okButtonActionPerformed() {
        // With no row selected, null is passed. These two settings are the pair
        // BlankChoosingDialog checks before it opens.
        TicketPrinting.setPrinter(printerList.getSelectedValue());
        TicketPrinting.setSaveToFile(saveToFileCheckBox.isSelected());
        dispose();
    }

    private void initComponents() {
        DefaultListModel<String> printerListModel = new DefaultListModel<>();
        // Two nulls ask for every service, without filtering by document flavor or attributes; the
        // list keeps the order the services come back in.
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            printerListModel.addElement(service.getName());
        }
        printerList = new JList<>(printerListModel);
        printerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        printerList.setVisibleRowCount(8);
        saveToFileCheckBox = new JCheckBox("Сохранять билеты в файл");
        JButton okButton = new JButton("ОК");
        okButton.addActionListener(e -> okButtonActionPerformed());
        JButton cancelButton = new JButton("Отмена");
        cancelButton.addActionListener(e -> dispose());

        // ======== this ========
        setIconImages(Env.frameIcons);
        // The close box discards the changes, as Cancel does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Выбор принтера");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(new JScrollPane(printerList), BorderLayout.CENTER);
        // The checkbox sits above the buttons in the bottom strip.
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(saveToFileCheckBox, BorderLayout.NORTH);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        southPanel.add(buttonPanel, BorderLayout.SOUTH);
        contentPane.add(southPanel, BorderLayout.SOUTH);
        // Enter presses OK.
        getRootPane().setDefaultButton(okButton);
        // ======== END ========
    }
}
