/*
 * Fetches a bitmap from a URL on a pool thread and decodes it as is, with no resizing or rounding.
 */
package sk.lantemex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class WebImageLoader extends ImageLoader {

    private final String url;

    protected WebImageLoader(ImageConfig tag, String url) {
        super(tag);
        this.url = url;
    }

    @Override
    protected Bitmap getImage() {
        // Stays null when the download fails with an IOException or the stream cannot be decoded,
        // which makes setImage show the error resource if one is set.
        Bitmap bitmap = null;
        try {
            URL url = new URL(this.url);
            URLConnection conn = url.openConnection();
            try (InputStream stream = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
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
