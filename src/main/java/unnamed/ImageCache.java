package unnamed;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The cache of downloaded images (posters and backdrops), kept by Fresco's image pipeline in memory
 * and on disk. One shared instance.
 */
public class ImageCache {
    public static ImageCache instance;

    public static synchronized ImageCache getInstance() {
        if (instance == null)
            instance = new ImageCache();
        return instance;
    }

    /**
     * Empties the memory and disk caches. Needs Fresco initialized, as the app does at start.
     */
    public void clear() {
        Fresco.getImagePipeline().clearCaches();
    }
}
