/*
 * Robolectric tests for Picture, built from a JSON object carrying a base64 image, from a file Uri
 * with a size, or from a path. The bytes each picture returns are decoded with BitmapFactory to
 * check dimensions and pixels. The tests also cover saving a picture to external storage and
 * cropping it to a square in place.
 */
package sk.obdevik.pad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

import net.iharder.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.obdevik.pad.Helpers;
import sk.obdevik.pad.app.App;

/** Pictures from JSON, files and paths, and back. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    /**
     * Gives null if the bytes aren't a decodable image.
     */
    private static Bitmap decode(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void jsonPictureRoundTripsThroughBase64() throws Exception {
        String base64 = Base64.encodeBytes(Helpers.png(40, 30));
        // The JSON carries the image under "base64", along with "imageID" and "savedTime".
        Picture picture = new Picture(new JSONObject().put("base64", base64).put("imageID", 7).put("savedTime", 1000));
        assertEquals(40, decode(Base64.decode(picture.toBase64())).getWidth());
        assertEquals(30, decode(Base64.decode(picture.toJson().getString("base64"))).getHeight());
        assertEquals(40, decode(picture.getPicture(true)).getWidth());

        String saved = picture.saveImageToExternal();
        assertTrue(saved, saved.startsWith("file://") && new File(Uri.parse(saved).getPath()).exists());
    }

    @Test
    public void filePicturesAreRotatedAndSized() throws Exception {
        // The 160 by 80 rotated file comes back 30 by 60: turned upright and scaled so its long
        // side is 60.
        Bitmap rotated = decode(new Picture(Uri.fromFile(new File(Helpers.rotatedJpeg("r.jpg", 160, 80))), 60).getPicture(false));
        assertEquals(30, rotated.getWidth());
        assertEquals(60, rotated.getHeight());

        // Without a size, the path constructor only turns the image upright, so it comes back 80
        // wide.
        Bitmap fromPath = decode(new Picture(Helpers.rotatedJpeg("p.jpg", 160, 80)).getPicture(false));
        assertEquals(80, fromPath.getWidth());
    }

    @Test
    public void cropToSquareKeepsTheCentre() throws Exception {
        Bitmap wide = Helpers.bitmap(80, 40, 0xffff0000);
        // Columns 20 to 59 are painted blue, which are exactly the centre 40 columns of the
        // 80-wide image.
        for (int x = 20; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                wide.setPixel(x, y, 0xff0000ff);
            }
        }
        Picture picture = new Picture(new JSONObject().put("base64", Base64.encodeBytes(ImageUtils.toPng(wide))));
        // The crop changes the picture in place. Both blue corners show it kept columns 20 to 59,
        // an offset of (80 − 40) / 2 = 20.
        picture.cropToSquare();
        Bitmap square = decode(picture.getPicture(false));
        assertEquals(40, square.getWidth());
        assertEquals(40, square.getHeight());
        assertEquals(0xff0000ff, square.getPixel(0, 0));
        assertEquals(0xff0000ff, square.getPixel(39, 39));
    }
}
