/*
 * Test utilities shared by the Robolectric suites. settle blocks until background image work,
 * loader work and the main looper are all idle, and fails after ten seconds. leaked counts file
 * descriptors that repeated work leaves open. The remaining methods build one-colour ARGB bitmaps
 * and turn them into PNG bytes or JPEG files through ImageUtils.
 */
package sk.obdevik.pad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import sk.obdevik.pad.app.App;
import sk.obdevik.pad.utils.ImageUtils;

/** Waits for the loader pool, the image pool and the main looper; writes test images. */
public class Helpers {

    public static void settle() throws Exception {
        // Reads the support library's ModernAsyncTask pool by reflection, because the loaders run
        // on it and the field is not otherwise reachable.
        java.lang.reflect.Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) field.get(null);
        ThreadPoolExecutor images = App.getImageProvider().getThreadConfig().executor;
        // Polls every 20 ms for up to 10 s. Each pass first runs pending main-looper messages,
        // since finished background work posts results there that can queue more work.
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // All three must be idle in the same pass. Otherwise work handed from one to another
            // could be missed between checks.
            if (idle(loaders) && idle(images) && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
        fail("still busy");
    }

    private static boolean idle(ThreadPoolExecutor pool) {
        // Idle means no running thread and no queued task. Both are needed, because a task can
        // wait in the queue while no thread is active.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Open file descriptors that ten runs of the work leave behind. */
    public static int leaked(Callable<?> work) throws Exception {
        // /proc/self/fd has one entry per descriptor open in this process, so this works only on
        // Linux-like systems.
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 10; i++) {
            work.call();
        }
        // Gives the growth over ten calls: 40 open before and 43 after returns 3. It can be
        // negative if the work closes descriptors.
        return new File("/proc/self/fd").list().length - before;
    }

    public static Bitmap bitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static byte[] png(int width, int height) {
        return ImageUtils.toPng(bitmap(width, height, 0xff33aa55));
    }

    public static String jpeg(String path, int width, int height) throws Exception {
        ImageUtils.saveJpeg(bitmap(width, height, 0xff3366cc), path, 90);
        return path;
    }

    /** A JPEG in the cache folder whose EXIF orientation asks for a 90° turn. */
    public static String rotatedJpeg(String name, int width, int height) throws Exception {
        String path = jpeg(App.getContext().getCacheDir() + "/" + name, width, height);
        ExifInterface exif = new ExifInterface(path);
        // Only the orientation tag is rewritten. The pixels stay width by height, so a 160 by 80
        // file is seen as 80 by 160 by a reader that honours the tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return path;
    }
}
