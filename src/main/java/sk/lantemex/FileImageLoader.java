/*
 * Loads the image from a local file path through ImageUtils.loadSampled with a fixed 350 rather
 * than the config width, runs in a thread and reports that no further processing is needed.
 */
package sk.lantemex;

import android.graphics.Bitmap;

import sk.obdevik.pad.utils.ImageUtils;

public class FileImageLoader extends ImageLoader {
    private final String path;

    protected FileImageLoader(ImageConfig imageConfig, String path) {
        super(imageConfig);
        this.path = path;
    }

    @Override
    protected Bitmap getImage() {
        return ImageUtils.loadSampled(path, 350);
    }

    @Override
    protected boolean runInThread() {
        return true;
    }

    @Override
    protected boolean imageNeedsProcessing() {
        return false;
    }
}
