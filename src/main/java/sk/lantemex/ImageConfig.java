/*
 * Holds the settings for one image request: its source, target view, size, cache flags,
 * placeholder and error resources, animation and timing. A config is made only through the four
 * static factories, each of which binds a loader to that same config and sets both sourceId and
 * key to the source; the chained setters then fill in the rest. The loader keeps a reference to
 * this object, so setters called after the factory are still seen when it runs.
 */
package sk.lantemex;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageConfig {
    /**
     * Held weakly so a pending request does not keep the view alive; getImageView returns null
     * once the view has been collected.
     */
    private WeakReference<ImageView> imageView;
    private int width;
    private int height;
    private ImageLoader imageLoader;
    private int roundCorners;
    private int loadingResource;
    private int errorResource;
    private Animation animation;
    private long startTime;
    private int loadDelay;
    /**
     * Both cache flags start false, so a request is cached only after setMemCache or setDiskCache.
     */
    private boolean memCache;
    private boolean diskCache;
    /**
     * Cache key, starting equal to sourceId; only setCacheKey makes the two differ.
     */
    private String key;
    private String sourceId;
    private String file;


    /**
     * Private so every config comes from a factory and has a loader bound to it.
     */
    private ImageConfig() {

    }

    public static ImageConfig fromNet(String url) {
        ImageConfig tag = new ImageConfig();
        // The loader is built with this config before sourceId is set; since it holds the object
        // rather than a copy, it sees the value assigned next.
        tag.imageLoader = new WebImageLoader(tag, url);
        tag.sourceId = url;
        tag.key = tag.sourceId;
        return tag;
    }

    public static ImageConfig fromFile(String path) {
        ImageConfig tag = new ImageConfig();
        // The path is also handed to the loader, which reads its own copy rather than sourceId.
        tag.imageLoader = new FileImageLoader(tag, path);
        tag.sourceId = path;
        tag.key = tag.sourceId;
        return tag;
    }

    /**
     * Here path is the content URI string that the gallery loader reads back through the source id.
     */
    public static ImageConfig fromGallery(String path, Context context) {
        ImageConfig tag = new ImageConfig();
        tag.imageLoader = new GalleryImageLoader(tag, context);
        tag.sourceId = path;
        tag.key = tag.sourceId;
        return tag;
    }

    /**
     * The given loader is bound to this config, so it runs on it like the other factories' loaders.
     */
    public static ImageConfig fromCustom(ImageLoader loader, String source) {
        ImageConfig tag = new ImageConfig();
        // Overwrites the loader's imageConfig field, so a loader made with another config now
        // reads this one.
        loader.imageConfig = tag;
        tag.imageLoader = loader;
        tag.sourceId = source;
        tag.key = tag.sourceId;
        return tag;
    }

    public ImageConfig to(ImageView imageView) {
        this.imageView = new WeakReference<>(imageView);
        // Tags the view with this config so code holding only the view can find its current
        // request; the view must be non-null.
        imageView.setTag(this);
        return this;
    }

    public ImageView getImageView() {
        // Valid only after to(); before that the reference field is null.
        return imageView.get();
    }

    public String getFile() {
        return file;
    }

    public boolean isMemCache() {
        return memCache;
    }

    public boolean isDiskCache() {
        return diskCache;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRoundCorners() {
        return roundCorners;
    }

    public int getLoadingResource() {
        return loadingResource;
    }

    public int getErrorResource() {
        return errorResource;
    }

    public Animation getAnimation() {
        return animation;
    }

    public String getKey() {
        return key;
    }

    public int getLoadDelay() {
        return loadDelay;
    }

    public long getStartTime() {
        return startTime;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public String getSourceId() {
        return sourceId;
    }

    public ImageConfig setFile(String path){
        this.file = path;
        return this;
    }

    public ImageConfig setStartTime(long time) {
        this.startTime = time;
        return this;
    }

    public ImageConfig setLoadDelay(int loadDelay) {
        this.loadDelay = loadDelay;
        return this;
    }

    /**
     * Changes only the key used for caching; the source id, which loaders read, keeps the original
     * value.
     */
    public ImageConfig setCacheKey(String key) {
        this.key = key;
        return this;
    }

    public ImageConfig setMemCache(boolean memCache) {
        this.memCache = memCache;
        return this;
    }

    public ImageConfig setDiskCache(boolean diskCache) {
        this.diskCache = diskCache;
        return this;
    }

    public ImageConfig setWidth(int width) {
        this.width = width;
        return this;
    }

    public ImageConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageConfig setRoundCorners(int roundCorners) {
        this.roundCorners = roundCorners;
        return this;
    }

    public ImageConfig setLoadingResource(int loadingResource) {
        this.loadingResource = loadingResource;
        return this;
    }

    public ImageConfig setErrorResource(int errorResource) {
        this.errorResource = errorResource;
        return this;
    }

    public ImageConfig setAnimation(Animation animation) {
        this.animation = animation;
        return this;
    }
}
