/*
 * Fetches a URL with HttpURLConnection and writes the body to a file through a 60 KB buffer, with
 * 10 second connect and read timeouts. Every error is printed rather than thrown, so download
 * returns normally whether or not it succeeded.
 */
package sk.lantemex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {
    /**
     * 1024 * 60 = 61440 bytes per read.
     */
    private static final int BUFFER_SIZE = 1024 * 60;
    /**
     * Timeouts in milliseconds, package-private so other classes in the package can change them
     * before download.
     */
    int connectionTimeout = 10000;
    int readTimeout = 10000;

    public void download(String url, File f) {
        try {


            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(readTimeout);

            // Opening the FileOutputStream truncates any existing file, and both streams are
            // closed when the copy ends.
            try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(f)) {
                // A copy cut short leaves no partial file behind.
                if (!copyStream(is, os)) {
                    f.delete();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns true only when the input reached end of stream; any read or write error gives false.
     */
    private boolean copyStream(InputStream is, OutputStream os) {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (; ; ) {
                int amountRead = is.read(buffer);
                if (amountRead == -1) {
                    break;
                }
                os.write(buffer, 0, amountRead);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }


}
