/*
 * Keeps bitmaps in a size-bounded least-recently-used disk cache in the app cache directory's
 * timeline folder, each stored as a JPEG at quality 90 under the MD5 hex of its key. addImage
 * writes through an editor, while hasImage and the loader from getImageLoader read through
 * snapshots of the same diskCache field. clear swaps that field for a fresh cache, and loaders
 * read the field when they run, so they see the replacement.
 */
package sk.lantemex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.jakewharton.disklrucache.DiskLruCache;

import sk.obdevik.pad.app.App;

public class DiskLruImageCache extends ImageCache {

    private DiskLruCache diskCache;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int compressQuality = 90;

    public DiskLruImageCache(int cacheSize) throws IOException {
        super(cacheSize);
        File cacheDir = new File(App.getContext().getCacheDir().getAbsolutePath() + "/timeline");
        // One value per entry, so every read and write uses stream index 0; cacheSize is the byte
        // limit, and passing the version code makes DiskLruCache discard stored entries when the
        // app version changes.
        diskCache = DiskLruCache.open(cacheDir, App.getVersionCode(), 1, cacheSize);
    }

    /**
     * DiskLruCache takes only keys of [a-z0-9_-]{1,64}, so each key is stored as the lowercase hex
     * MD5 of its text.
     */
    private static String diskKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void addImage(String key, Bitmap image) {
        if (image != null) {
            DiskLruCache.Editor creator = null;
            try {
                creator = diskCache.edit(diskKey(key));
                try (OutputStream out = creator.newOutputStream(0)) {
                    image.compress(compressFormat, compressQuality, out);
                }
                // Only commit publishes the written file under the key; until then get still
                // returns the previous entry or null, so readers never see a half-written JPEG.
                creator.commit();
            } catch (Throwable e) {
                e.printStackTrace();
                // A failed write releases the entry for later edits.
                if (creator != null) {
                    creator.abortUnlessCommitted();
                }
            }
        }
    }

    @Override
    public boolean hasImage(String key) {
        // The snapshot is closed right away by try-with-resources; only whether one exists matters
        // here.
        try (DiskLruCache.Snapshot snapshot = diskCache.get(diskKey(key))) {
            if (snapshot != null) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void clear() {
        try {
            // delete() also closes the cache, so an empty one is opened in its place.
            diskCache.delete();
            diskCache = DiskLruCache.open(diskCache.getDirectory(), App.getVersionCode(), 1, diskCache.getMaxSize());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ImageLoader getImageLoader(ImageConfig imageConfig) {
        return new ImageLoader(imageConfig) {
            @Override
            protected Bitmap getImage() {
                // diskCache is read at call time, not captured, so a loader made before clear uses
                // the reopened cache; a miss or a failed decode gives null.
                try (DiskLruCache.Snapshot snapshot = diskCache.get(diskKey(imageConfig.getKey()))) {
                    if (snapshot != null) {
                        // Decoding finishes inside the try, before the snapshot and its stream are
                        // closed.
                        return BitmapFactory.decodeStream(snapshot.getInputStream(0));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }


            @Override
            protected boolean runInThread() {
                return true;
            }

            @Override
            protected boolean imageNeedsProcessing() {
                return false;
            }
        };
    }
}
