/*
 * Robolectric tests for ImageUtils covering saving bitmaps to cache, external and private storage,
 * moving and deleting files, sampled and rotation-fixed loading, resizing, squaring, greyscale,
 * rounded corners and byte encoding. File results are checked by decoding them back with
 * BitmapFactory and reading the width. Canvas work (greyscale and rounded shapes) is checked
 * through the shadow bitmap's text description, because pixels aren't drawn. Test bitmaps and
 * JPEGs come from Helpers.
 */
package sk.obdevik.pad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.obdevik.pad.Helpers;
import sk.obdevik.pad.app.App;

/** Image files and bitmap work. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    /**
     * If the file is missing or can't be decoded, decodeFile gives null and the test fails here
     * with a NullPointerException.
     */
    private static int width(String path) {
        return BitmapFactory.decodeFile(path).getWidth();
    }

    @Test
    public void savesMovesAndDeletesImageFiles() throws Exception {
        Bitmap bitmap = Helpers.bitmap(20, 10, Color.BLUE);
        String cache = App.getContext().getCacheDir().getPath();
        // The number argument appears in the file name after a space, for example " 2.jpg", inside
        // the app cache directory.
        String internalCache = ImageUtils.saveImageToInternalCache(bitmap, 2);
        assertTrue(internalCache, internalCache.startsWith(cache) && internalCache.endsWith(" 2.jpg"));
        assertEquals(20, width(internalCache));
        assertEquals(20, width(ImageUtils.saveImageToExternalCache(bitmap)));
        // The boolean picks the format: true gives a .png under the external "photos" path, and
        // false below gives a .jpg in the private "reports" directory.
        String external = ImageUtils.saveImageToExternal(bitmap, "photos", "a", true);
        assertEquals(DeviceUtils.createExternalPath("photos", "a.png"), external);
        assertEquals(20, width(external));
        String internal = ImageUtils.saveImageToInternal(bitmap, "reports", "b", false);
        assertEquals(App.getContext().getDir("reports", 0) + "/b.jpg", internal);
        assertEquals(20, width(internal));
        ImageUtils.saveJpeg(bitmap, cache + "/c.jpg", 80);
        assertEquals(20, width(cache + "/c.jpg"));
        // Runs each save call again inside Helpers.leaked, and its result must stay below 10.
        assertTrue(Helpers.leaked(() -> {
            ImageUtils.saveImageToInternalCache(bitmap, 3);
            ImageUtils.saveImageToExternalCache(bitmap);
            ImageUtils.saveImageToExternal(bitmap, "photos", "a", true);
            ImageUtils.saveImageToInternal(bitmap, "reports", "b", false);
            ImageUtils.saveJpeg(bitmap, cache + "/c.jpg", 80);
            return null;
        }) < 10);

        // The second argument is a destination directory; the returned path is the file's new
        // location.
        String moved = ImageUtils.moveFile(cache + "/c.jpg", App.getContext().getDir("reports", 0).getPath());
        assertEquals(20, width(moved));
        // A destination directory that doesn't exist gives null, and the source stays in place,
        // since the delete below still succeeds.
        assertNull(ImageUtils.moveFile(moved, cache + "/missing"));
        assertTrue(ImageUtils.delete(moved));
        assertTrue(!new File(moved).exists());
    }

    @Test
    public void loadSampledHalvesWhileBothSidesStayAboveSize() throws Exception {
        String path = Helpers.jpeg(App.getContext().getCacheDir() + "/big.jpg", 1600, 1200);
        Bitmap sampled = ImageUtils.loadSampled(path, 350);
        assertEquals(800, sampled.getWidth());
        assertEquals(600, sampled.getHeight());
        // A missing file gives null rather than an exception.
        assertNull(ImageUtils.loadSampled(path + ".missing", 350));

        // The 160 by 80 file comes back 40 wide and 80 tall: it is sampled to half and its sides
        // are swapped by the rotation fix.
        Bitmap rotated = ImageUtils.loadSampledWithRotationFix(Helpers.rotatedJpeg("r.jpg", 160, 80), 40);
        assertEquals(40, rotated.getWidth());
        assertEquals(80, rotated.getHeight());
    }

    @Test
    public void reshapesAndRecolours() {
        Bitmap landscape = Helpers.bitmap(1200, 800, Color.RED);
        // Downscaling keeps the aspect ratio and caps the longer side: 1200 by 800 becomes 600 by
        // 400, and the portrait 100 by 300 becomes 200 tall.
        Bitmap small = ImageUtils.downscale(landscape, 600);
        assertEquals(600, small.getWidth());
        assertEquals(400, small.getHeight());
        assertEquals(200, ImageUtils.downscale(Helpers.bitmap(100, 300, Color.RED), 200).getHeight());

        Bitmap wide = Helpers.bitmap(100, 60, Color.RED);
        wide.setPixel(20, 0, Color.GREEN);
        // The square takes the shorter side (60) and a centre offset of (100 − 60) / 2 = 20, so
        // the green pixel at x 20 lands at 0,0.
        Bitmap square = ImageUtils.toSquare(wide);
        assertEquals(60, square.getWidth());
        assertEquals(Color.GREEN, square.getPixel(0, 0));

        // Robolectric's legacy graphics record canvas work as text, not as pixels.
        Bitmap grey = ImageUtils.toGrey(Helpers.bitmap(4, 3, Color.RED));
        assertEquals(3, grey.getHeight());
        assertTrue(shadowOf(grey).getDescription().endsWith("erased with 0xffff0000 with ColorMatrixColorFilter"));
        // The output size comes from the last two arguments, 40 by 30, not from the 60 by 60
        // source.
        Bitmap rounded = ImageUtils.createRoundedBitmap(Helpers.bitmap(60, 60, Color.RED), 10, 40, 30);
        assertEquals(40, rounded.getWidth());
        assertEquals(30, rounded.getHeight());
        assertTrue(shadowOf(rounded).getDescription().startsWith("Bitmap (40 x 30)draw color 0"));
        Bitmap drawable = ImageUtils.createRoundedDrawable(new ColorDrawable(Color.BLUE), 10, 30, 20).getBitmap();
        assertTrue(shadowOf(drawable).getDescription().startsWith("Bitmap (30 x 20)draw color 0"));

        byte[] jpeg = ImageUtils.toJpeg(wide, 90);
        assertEquals(100, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // PNG is lossless, so the exact green pixel survives; JPEG at quality 90 is only checked
        // for size.
        byte[] png = ImageUtils.toPng(wide);
        assertEquals(Color.GREEN, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(20, 0));
    }
}
