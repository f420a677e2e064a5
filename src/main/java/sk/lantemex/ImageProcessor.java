/*
 * Applies optional shrinking and corner rounding to one bitmap as a chain, each step replacing the
 * held bitmap and recycling the one it replaced, so the bitmap given to the constructor must not
 * be used after a step has run.
 */
package sk.lantemex;

import android.graphics.Bitmap;

import sk.obdevik.pad.utils.ImageUtils;

public class ImageProcessor {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ImageProcessor(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("ImageProcessor: bitmap is null");
        }

        this.bitmap = bitmap;
    }

    public ImageProcessor downscale(int width) {
        // Only shrinks: a target of 200 on an 800-wide bitmap scales it, a 150-wide bitmap is
        // kept, and a target of 0 or less skips the step.
        if (width > 0 && bitmap.getWidth() > width) {
            Bitmap tmp = ImageUtils.downscale(bitmap, width);
            bitmap.recycle();
            bitmap = tmp;
        }

        return this;
    }

    public ImageProcessor roundCorners(int radius) {
        if (radius > 0) {
            Bitmap tmp = ImageUtils.createRoundedBitmap(bitmap, radius, bitmap.getWidth(), bitmap.getHeight());
            bitmap.recycle();
            bitmap = tmp;
        }

        return this;
    }
}
