/*
 * Reads and writes the current user's printing choices under the user-specific preference node
 * "printing": the printer name, whether to save to a file, and the template name or A4_KEY. Each
 * getter and setter pair shares one key, and every call goes through getPref, so there is no
 * stored state in the class and no call order to keep.
 */
package client.cassa.print;

import client.cassa.utils.Pref;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The printing setup of the current cassa user: the printer (or saving to file) and the blank,
 * which is a thermo template name from Env.templateSet or A4_KEY.
 */
public class TicketPrinting {
    public static final String A4_KEY = "A4";
    private static final String PREF_NODE = "printing";
    private static final String PRINTER_KEY = "printer";
    private static final String SAVE_TO_FILE_KEY = "saveToFile";
    private static final String TEMPLATE_KEY = "thermoTemplateNameOrA4Key";

    /**
     * Only static methods are used, so no instance is ever made.
     */
    private TicketPrinting() {
    }

    @Nullable
    public static String getPrinter() {
        return getPref().get(PRINTER_KEY, null);
    }

    public static void setPrinter(@Nullable String printer) {
        getPref().putNullable(PRINTER_KEY, printer);
    }

    public static boolean isSaveToFile() {
        // An unset key reads as null, which Boolean.parseBoolean turns into false, so saving to a
        // file is off until it is set.
        return Boolean.parseBoolean(getPref().get(SAVE_TO_FILE_KEY, null));
    }

    public static void setSaveToFile(boolean saveToFile) {
        // Stored as the text "true" or "false" so that isSaveToFile can parse it back.
        getPref().put(SAVE_TO_FILE_KEY, Boolean.toString(saveToFile));
    }

    @Nullable
    public static String getThermoTemplateNameOrA4Key() {
        return getPref().get(TEMPLATE_KEY, null);
    }

    public static void setThermoTemplateNameOrA4Key(@Nullable String templateNameOrA4Key) {
        getPref().putNullable(TEMPLATE_KEY, templateNameOrA4Key);
    }

    @NotNull
    private static Pref getPref() {
        return Pref.getUserSpecificPref(PREF_NODE);
    }
}
