/*
 * Routes each request to a loader by where the image already is: the memory cache first, then the
 * disk cache, else the loader the config supplies. It passes itself to that loader so the loader
 * can reach the caches and the shared executor. Either cache may stay null, which disables that
 * lookup.
 */
package sk.lantemex;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageProvider {

    private static final String TAG = ImageProvider.class.getName();

    private ImageCache memoryCache;
    private ImageCache diskCache;

    private ThreadConfig threadConfig;

    public ImageProvider() {
        threadConfig = new ThreadConfig();
    }

    public ImageCache getMemoryCache() {
        return memoryCache;
    }

    public ImageCache getDiskCache() {
        return diskCache;
    }

    public ThreadConfig getThreadConfig() {
        return threadConfig;
    }

    public void setMemoryCacheSize(int cacheSize) {
        memoryCache = new MemoryLruImageCache(cacheSize);
    }

    public void setDiskCacheSize(int cacheSize) throws IOException {
        diskCache = new DiskLruImageCache(cacheSize);
    }

    public void setMemoryCache(ImageCache imageCache) {
        memoryCache = imageCache;
    }

    public void setDiskCache(ImageCache imageCache) {
        diskCache = imageCache;
    }

    public void load(ImageConfig imageConfig) {
        if (memoryCache != null && memoryCache.hasImage(imageConfig.getKey())) {
            memoryCache.getImageLoader(imageConfig).load(this);
        } else if (diskCache != null && diskCache.hasImage(imageConfig.getKey())) {
            diskCache.getImageLoader(imageConfig).load(this);
        } else {
            imageConfig.getImageLoader().load(this);
        }
    }

    public static class ThreadConfig {
        public int threadPriority = 3;
        public int threadPoolSize = 3;
        public int threadTimeout = 120;
        /**
         * Field initializers run in order, so the executor is built from the initial values: three
         * core and maximum threads, 120 s keep-alive and room for 1000 queued tasks. Assigning the
         * fields later does not resize it, though threadPriority is read for each task.
         */
        public final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                threadPoolSize,
                threadPoolSize,
                threadTimeout,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(1000)
        );
    }
}
