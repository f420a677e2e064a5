package sk.lantemex;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;

import sk.obdevik.pad.utils.ImageUtils;

/**
 * Treats the config source id as a gallery content URI, resolves it to a file path, then loads it
 * downsampled to the config width with rotation applied.
 */
public class GalleryImageLoader extends ImageLoader {
    /**
     * Weak so a pending load does not keep the context alive; once it is gone the load gives no
     * image.
     */
    private WeakReference<Context> weakContext;

    public GalleryImageLoader(ImageConfig imageConfig, Context context) {
        super(imageConfig);
        weakContext = new WeakReference<>(context);
    }

    @Override
    protected Bitmap getImage() {
        String imagePath = getImageFilePath();
        return imagePath == null ? null : ImageUtils.loadSampledWithRotationFix(imagePath, imageConfig.getWidth());
    }

    private String getImageFilePath() {
        Context context = weakContext.get();
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Queries with the source id, so setCacheKey changes only the cache key.
        Uri selectedImage = Uri.parse(imageConfig.getSourceId());
        Cursor cursor = resolver.query(selectedImage, filePathColumn, null, null, null);
        String filePath;

        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = null;
            try {
                // Only the first row is read; any failure leaves the path null, and getImage then
                // returns null.
                filePath = cursor.getString(columnIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        } else {
            // A null cursor means the source id did not resolve as a content URI, so it is used
            // directly as a file path.
            filePath = imageConfig.getSourceId();
        }


        return filePath;
    }

    @Override
    protected boolean runInThread() {
        return true;
    }

    @Override
    protected boolean imageNeedsProcessing() {
        return true;
    }
}
