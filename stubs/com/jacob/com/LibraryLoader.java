package com.jacob.com;

/**
 * Stand-in for JACOB's LibraryLoader, which loads the bridge's native Windows library: JACOB
 * bridges to Windows COM only, so outside Windows this stand-in is used (see ActiveXComponent) and
 * there is nothing to load; it only tells
 * which library the program asked for.
 */
public final class LibraryLoader {
    public static final String JACOB_DLL_PATH = "jacob.dll.path";

    private LibraryLoader() {
    }

    public static void loadJacobLibrary() {
        System.out.println("JACOB (stand-in): native library " + System.getProperty(JACOB_DLL_PATH) + " not loaded, devices are simulated");
    }
}
