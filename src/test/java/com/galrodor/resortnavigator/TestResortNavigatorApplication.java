package com.galrodor.resortnavigator;

/**
 * The host's part under Robolectric, which takes this class as the application in tests: a device
 * always sets nativeLibraryDir, Robolectric leaves it null, and Fresco's SoLoader needs it.
 */
public class TestResortNavigatorApplication extends ResortNavigatorApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        super.onCreate();
    }
}
