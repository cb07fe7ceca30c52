package client.utils;

import javax.swing.UIManager;

/**
 * Russian texts for Swing's own buttons, which Java has no Russian resources for.
 */
public class L10n {
    private L10n() {
    }

    public static void localize() {
        UIManager.put("OptionPane.okButtonText", "OK");
        UIManager.put("OptionPane.cancelButtonText", "Отмена");
        UIManager.put("OptionPane.yesButtonText", "Да");
        UIManager.put("OptionPane.noButtonText", "Нет");
        UIManager.put("FileChooser.openButtonText", "Открыть");
        UIManager.put("FileChooser.saveButtonText", "Сохранить");
        UIManager.put("FileChooser.cancelButtonText", "Отмена");
    }
}
