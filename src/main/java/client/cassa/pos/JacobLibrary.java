package client.cassa.pos;

import client.cassa.utils.CassaUtil;

import com.jacob.com.LibraryLoader;

import java.io.File;

/**
 * Loads the native part of the JACOB COM bridge from the program's folder, the x86 or x64 build to
 * match the JVM. Must run before the first COM object is made.
 */
public class JacobLibrary {
    private JacobLibrary() {
    }

    public static void load() {
        String dllName = CassaUtil.is32JVM() ? "jacob-x86.dll" : "jacob-x64.dll";
        System.setProperty(LibraryLoader.JACOB_DLL_PATH, new File(dllName).getAbsolutePath());
        LibraryLoader.loadJacobLibrary();
    }
}
