package com.galrodor.resortnavigator;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The host's part under Robolectric, which takes this class as the application in tests: a device
 * always sets nativeLibraryDir, Robolectric leaves it null, and Fresco's SoLoader needs it. Nor can
 * the JVM load Fresco's native libraries, built for Android, so once the app has started Fresco,
 * its pipeline is set up again on Java heap buffers with native code off.
 */
public class TestResortNavigatorApplication extends ResortNavigatorApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
