/*
 * Keeps decoded bitmaps in an LruCache and serves hits through a loader that reads the cache
 * synchronously on the calling thread, without reprocessing.
 */
package sk.lantemex;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryLruImageCache extends ImageCache {

    private LruCache<String, Bitmap> cache;

    public MemoryLruImageCache(int cacheSize) {
        super(cacheSize);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are sized in bytes, so cacheSize is a byte budget: a 100x100 ARGB_8888
                // bitmap has 400-byte rows and costs 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public void addImage(String key, Bitmap image) {

        if (!hasImage(key)) {
            cache.put(key, image);
        }
    }

    @Override
    public boolean hasImage(String key) {
        // snapshot returns a copy, so this check does not count as a use and does not refresh the
        // entry's recency.
        return cache.snapshot().containsKey(key);
    }

    @Override
    public void clear() {
        cache.evictAll();
    }

    @Override
    public ImageLoader getImageLoader(ImageConfig imageConfig) {
        return new ImageLoader(imageConfig) {

            @Override
            protected Bitmap getImage() {
                // Clears the config's animation, so cached images appear without it.
                imageConfig.setAnimation(null);
                return cache.get(imageConfig.getKey());
            }

            @Override
            protected boolean runInThread() {
                return false;
            }

            @Override
            protected boolean imageNeedsProcessing() {
                return false;
            }
        };
    }
}
