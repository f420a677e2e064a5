/*
 * Abstract base for image caches: subclasses store a bitmap under a key, check for a key, empty
 * themselves and hand out a loader that reads a config's entry back.
 */
package sk.lantemex;

import android.graphics.Bitmap;

public abstract class ImageCache {
    private int cacheSize;

    public ImageCache(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public abstract void addImage(String key, Bitmap image);

    public abstract boolean hasImage(String key);

    public abstract void clear();

    public abstract ImageLoader getImageLoader(ImageConfig imageConfig);
}
