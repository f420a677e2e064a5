/*
 * Drives one image request from a placeholder to a bitmap in an ImageView. load stores the
 * provider, shows the loading resource, then runs LoadingTask at once or hands it to the
 * provider's executor, optionally after a delay posted on the handler. LoadingTask asks the
 * subclass for a bitmap, processes it if the subclass asks, stores it in the enabled caches and
 * posts it to the view for setImage. Views are matched to requests by tag, and load must run first
 * so that imageProvider is set.
 */
package sk.lantemex;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

public abstract class ImageLoader {

    private static final String TAG = ImageLoader.class.getName();

    protected ImageConfig imageConfig;
    protected ImageProvider imageProvider;

    /**
     * Created with the constructing thread's Looper, so loaders must be built on a thread that has
     * one; delayed submissions run on that thread.
     */
    private final Handler handler = new Handler();

    protected ImageLoader(ImageConfig imageConfig) {
        this.imageConfig = imageConfig;
    }

    protected abstract Bitmap getImage();

    protected abstract boolean runInThread();

    protected abstract boolean imageNeedsProcessing();

    /**
     * A view counts as still bound to this request only while its tag equals imageConfig; a reused
     * view with another tag yields null, so no late result lands on it.
     */
    private ImageView getImageView() {
        ImageView imageView = imageConfig.getImageView();

        if (imageView == null || !imageView.getTag().equals(imageConfig)) {
            imageView = null;
        }

        return imageView;
    }

    public void load(final ImageProvider imageProvider) {
        this.imageProvider = imageProvider;
        getImageView().setImageResource(imageConfig.getLoadingResource());

        // Subclasses returning false run the whole task on the calling thread, so the bitmap is
        // fetched, cached and posted before load returns.
        if (!runInThread()) {
            new LoadingTask().run();
            return;
        }

        int delay = imageConfig.getLoadDelay();
        if (delay == 0) {
            imageProvider.getThreadConfig().executor.execute(new LoadingTask());
        } else {
            // With a delay of, say, 300 ms, the view is checked again when the timer fires; if it
            // was rebound meanwhile, the request is dropped and never reaches the executor.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getImageView() != null) {
                        imageProvider.getThreadConfig().executor.execute(new LoadingTask());
                        Log.d(TAG, "hit");
                    } else {
                        Log.d(TAG, "miss");
                    }
                }
            }, delay);
        }
    }

    private class LoadingTask implements Runnable {

        @Override
        public void run() {
            // Priority is changed only on pool threads, so a synchronous load leaves the caller's
            // thread untouched.
            if (runInThread()) {
                Thread.currentThread().setPriority(imageProvider.getThreadConfig().threadPriority);
            }

            final Bitmap finalImage = process(getImage());
            if (finalImage != null) {
                cache(finalImage);
            }

            // post the image to the view on its UI thread
            ImageView imageView = getImageView();
            // A null bitmap is posted too, so setImage can show the error resource.
            if (imageView != null) {
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        setImage(finalImage);
                    }
                });
            }

            if (imageConfig.getStartTime() != 0) {
                Log.d(TAG, "IMAGE LOADED IN: " + (System.currentTimeMillis() - imageConfig.getStartTime()));
            }
        }
    }

    /**
     * Runs on the UI thread and rechecks the tag, because the view can be reused between the post
     * and this call. A null bitmap shows the error resource when one is set, else leaves the
     * loading image in place.
     */
    private void setImage(Bitmap bmp) {
        ImageView imageView = imageConfig.getImageView();
        if (imageView != null && imageView.getTag().equals(imageConfig)) {
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
                if (imageConfig.getAnimation() != null) {
                    imageView.startAnimation(imageConfig.getAnimation());
                }
            } else if (imageConfig.getErrorResource() != 0) {
                imageView.setImageResource(imageConfig.getErrorResource());
            }
        }
    }

    private Bitmap process(Bitmap bmp) {
        // Null passes straight through because ImageProcessor rejects null; downscaling runs
        // before rounding, so corners are cut at the final size.
        if (bmp != null && imageNeedsProcessing()) {
            bmp = new ImageProcessor(bmp)
                    .downscale(imageConfig.getWidth())
                    .roundCorners(imageConfig.getRoundCorners())
                    .getBitmap();
        }

        return bmp;
    }

    private void cache(Bitmap bmp) {
        // Keys already present are skipped, so a hit served from memory is not written back; any
        // failure is printed and swallowed so the image is still posted.
        try {
            if (bmp != null) {
                if (imageConfig.isMemCache() && !imageProvider.getMemoryCache().hasImage(imageConfig.getKey())) {
                    imageProvider.getMemoryCache().addImage(imageConfig.getKey(), bmp);
                }
                if (imageConfig.isDiskCache() && !imageProvider.getDiskCache().hasImage(imageConfig.getKey())) {
                    imageProvider.getDiskCache().addImage(imageConfig.getKey(), bmp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
