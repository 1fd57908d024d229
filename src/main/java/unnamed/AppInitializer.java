package unnamed;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Process-wide set-up run once by myApplication: the image pipeline behind every poster view.
 */
public class AppInitializer {

    /** Native code stays off, so the pipeline runs on Java memory and the platform's decoders. */
    public static void init(Application app) {
        if (!Fresco.hasBeenInitialized())
            Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
    }
}
