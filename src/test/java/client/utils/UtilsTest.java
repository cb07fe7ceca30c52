/*
 * Checks that the "java.version" property is parsed both in the old "1.x.y_z" form and in the
 * newer "major.minor.patch" form, setting the property for each case and restoring the real value
 * in finally so other tests are not affected.
 */
package client.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UtilsTest {
    @Test
    void javaVersions() {
        String version = System.getProperty("java.version");
        try {
            System.setProperty("java.version", "1.8.0_292");
            // For "1.8.0_292" the major version is the number after "1." and the minor version is
            // the number after the underscore.
            assertEquals(8, Utils.getJavaMajorVersion());
            assertEquals(292, Utils.getJavaMinorVersion());
            System.setProperty("java.version", "17.0.15");
            assertEquals(17, Utils.getJavaMajorVersion());
            assertEquals(15, Utils.getJavaMinorVersion());
            System.setProperty("java.version", "21");
            assertEquals(21, Utils.getJavaMajorVersion());
            // A version with no dots, such as "21", gives minor version 0.
            assertEquals(0, Utils.getJavaMinorVersion());
        } finally {
            System.setProperty("java.version", version);
        }
    }
}
