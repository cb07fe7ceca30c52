/*
 * Parses the running Java version into a major and an update number and builds a one-line
 * description of the runtime, operating system, processor count and memory.
 */
package client.utils;

import org.jetbrains.annotations.NotNull;

public class Utils {
    private Utils() {
    }

    /**
     * 8 for "1.8.0_292", 17 for "17.0.15".
     */
    public static int getJavaMajorVersion() {
        String[] parts = getJavaVersion().split("\\.");
        int first = Integer.parseInt(parts[0]);
        // Old-style versions start with 1: for "1.8.0_292" the parts are 1, 8 and 0_292, so
        // parts[1] gives 8; for "17.0.15" the first part, 17, is returned.
        return first == 1 && parts.length > 1 ? Integer.parseInt(parts[1]) : first;
    }

    /**
     * The update: 292 for "1.8.0_292", 15 for "17.0.15"; 0 when the version has none.
     */
    public static int getJavaMinorVersion() {
        String version = getJavaVersion();
        if (version.startsWith("1.")) {
            int i = version.indexOf('_');
            return i < 0 ? 0 : Integer.parseInt(version.substring(i + 1));
        }
        String[] parts = version.split("\\.");
        // A bare "17" splits into one part and yields 0.
        return parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
    }

    /**
     * java.version without a suffix such as "-ea" or "+7".
     */
    @NotNull
    private static String getJavaVersion() {
        // split keeps the text before the first '-' or '+': "17-ea" becomes "17" and "17.0.1+12"
        // becomes "17.0.1".
        return System.getProperty("java.version").split("[-+]")[0];
    }

    @NotNull
    public static String getSystemInfo() {
        Runtime runtime = Runtime.getRuntime();
        // Integer division by 1024 * 1024 rounds the maximum heap down to whole megabytes.
        return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ", "
                + System.getProperty("sun.arch.data.model") + " bit), "
                + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch")
                + ", процессоров: " + runtime.availableProcessors()
                + ", память: " + runtime.maxMemory() / (1024 * 1024) + " МБ";
    }
}
