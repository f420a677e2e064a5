/*
 * Robolectric tests that drive the application-wide ImageProvider from App into one ImageView
 * shown in a bare activity. They cover network, disk-cache, file, gallery, custom and delayed
 * loads, as well as ImageDownloader. Each test starts a load, then waits in Helpers.settle until
 * the provider's pool, the loader pool and the main looper are idle before it reads the view's
 * bitmap. The provider and its caches are shared, so entries stored by one test can stay for later
 * ones.
 */
package sk.lantemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.obdevik.pad.Helpers;
import sk.obdevik.pad.LocalServer;
import sk.obdevik.pad.R;
import sk.obdevik.pad.app.App;

/** Every way of loading an image through the app's ImageProvider into a shown view. */
@RunWith(RobolectricTestRunner.class)
public class ImageProviderTest {

    /**
     * This is the single provider App builds in onCreate, not a fresh one for each test.
     */
    private final ImageProvider provider = App.getImageProvider();
    private ImageView view;

    @Before
    public void showView() {
        // setupActivity takes the activity through its start, so the view is attached and shown
        // before any load.
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new ImageView(activity);
        activity.setContentView(view);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private long tasks() {
        // getTaskCount only grows as tasks are submitted. An unchanged count across a load proves
        // it ran no background work.
        return provider.getThreadConfig().executor.getTaskCount();
    }

    @Test
    public void netImageArrivesAnimatedThenComesFromMemory() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply = Helpers.png(30, 20);
            Animation animation = new AlphaAnimation(0, 1);
            provider.load(ImageConfig.fromNet(server.url("/a.png")).setLoadingResource(R.drawable.old_car_white)
                    .setAnimation(animation).setMemCache(true).to(view));
            // The loading resource is set right away on the calling thread, before settle lets the
            // download run.
            assertEquals(R.drawable.old_car_white, shadowOf(view.getDrawable()).getCreatedFromResId());
            Helpers.settle();
            Bitmap first = shown();
            assertEquals(30, first.getWidth());
            // An image that arrives from the network is shown with the configured animation.
            assertTrue(animation.hasStarted());

            Animation second = new AlphaAnimation(0, 1);
            long tasks = tasks();
            // Same URL with memCache on, so the bitmap comes from memory on the main thread. The
            // checks require the same object, no animation and no new pool task.
            provider.load(ImageConfig.fromNet(server.url("/a.png")).setAnimation(second).setMemCache(true).to(view));
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(first, shown());
            assertFalse(second.hasStarted());
            assertEquals(tasks, tasks());
            // The path embeds the current task count, which grows with each load, so every repeat
            // is a new URL and a real download. Ten of them must leave fewer than ten descriptors
            // open.
            assertTrue(Helpers.leaked(() -> {
                provider.load(ImageConfig.fromNet(server.url("/n" + tasks())).to(view));
                Helpers.settle();
                return null;
            }) < 10);

            // With a 404 reply there is no image, and the view ends showing the error resource.
            server.status = 404;
            provider.load(ImageConfig.fromNet(server.url("/missing.png")).setErrorResource(R.drawable.old_car_white).to(view));
            Helpers.settle();
            assertEquals(R.drawable.old_car_white, shadowOf(view.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void diskCacheServesTheKeyUntilCleared() throws Exception {
        String url;
        try (LocalServer server = new LocalServer()) {
            server.reply = Helpers.png(30, 20);
            // The query string is part of the URL, so it is also part of the disk-cache key.
            url = server.url("/b.png?size=30");
            provider.load(ImageConfig.fromNet(url).setDiskCache(true).to(view));
            Helpers.settle();
        }
        assertTrue(provider.getDiskCache().hasImage(url));
        // Only the disk cache was asked for, so the memory cache stays empty for this key.
        assertFalse(provider.getMemoryCache().hasImage(url));
        // Clearing the view makes the width check below depend on the new load, not on the bitmap
        // left from the first one.
        view.setImageDrawable(null);
        provider.load(ImageConfig.fromNet(url).to(view));
        Helpers.settle();
        assertEquals(30, shown().getWidth());
        assertTrue(Helpers.leaked(() -> {
            provider.load(ImageConfig.fromNet(url).to(view));
            Helpers.settle();
            return null;
        }) < 10);

        // clear removes the entry, so hasImage turns false for the same key.
        provider.getDiskCache().clear();
        assertFalse(provider.getDiskCache().hasImage(url));
    }

    @Test
    public void fileGalleryAndCustomLoaders() throws Exception {
        // A 1600 by 1200 file shows 800 wide, so file loads come back halved for this size.
        provider.load(ImageConfig.fromFile(Helpers.jpeg(App.getContext().getCacheDir() + "/big.jpg", 1600, 1200)).to(view));
        Helpers.settle();
        assertEquals(800, shown().getWidth());

        String rotated = Helpers.rotatedJpeg("r.jpg", 160, 80);
        // The 160 by 80 JPEG is turned by its EXIF tag to 80 by 160. With setWidth(60) it comes
        // out 30 by 60, keeping the 1:2 shape. Robolectric's description of the bitmap lists the
        // drawing done on it, and the check expects it to start with color 0.
        provider.load(ImageConfig.fromGallery(rotated, App.getContext()).setCacheKey("gallery:1").setWidth(60).setRoundCorners(5).to(view));
        Helpers.settle();
        assertEquals(30, shown().getWidth());
        assertEquals(60, shown().getHeight());
        assertTrue(shadowOf(shown()).getDescription().startsWith("Bitmap (30 x 60)draw color 0"));

        // Inserts a MediaStore row and writes a real 90 by 45 JPEG at the DATA path Robolectric
        // assigns, creating its folder first, so the content Uri resolves to a file.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "g.jpg");
        Uri uri = App.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = App.getContext().getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        new File(row.getString(0)).getParentFile().mkdirs();
        Helpers.jpeg(row.getString(0), 90, 45);
        // Asking for width 200 on a 90-wide image still gives 90, so a smaller image is not
        // enlarged.
        provider.load(ImageConfig.fromGallery(uri.toString(), App.getContext()).setWidth(200).to(view));
        Helpers.settle();
        assertEquals(90, shown().getWidth());

        Bitmap own = Helpers.bitmap(7, 7, 0xff00ff00);
        // With memCache on, the custom loader's bitmap is stored under the key "own". The exact
        // same object must be shown.
        provider.load(ImageConfig.fromCustom(custom(own), "own").setMemCache(true).to(view));
        Helpers.settle();
        assertSame(own, shown());
        view.setImageDrawable(null);
        // This loader returns null, so the same bitmap appearing again can only come from the
        // memory cache under "own".
        provider.load(ImageConfig.fromCustom(custom(null), "own").setMemCache(true).to(view));
        Helpers.settle();
        assertSame(own, shown());
    }

    /** A caller's own loader, not bound to any config; a null image stands for "never call me". */
    private static ImageLoader custom(final Bitmap image) {
        // The loader says it runs in a thread and needs no processing, which is why the tests can
        // expect the very bitmap object it returns.
        return new ImageLoader(null) {
            protected Bitmap getImage() {
                return image;
            }

            protected boolean runInThread() {
                return true;
            }

            protected boolean imageNeedsProcessing() {
                return false;
            }
        };
    }

    @Test
    public void delayedLoadRunsOnlyForTheViewsConfig() throws Exception {
        String path = Helpers.jpeg(App.getContext().getCacheDir() + "/d.jpg", 40, 30);
        provider.load(ImageConfig.fromFile(path).setLoadDelay(300).to(view));
        // Binding the view to a new config without loading it makes the pending delayed load
        // outdated.
        ImageConfig.fromFile(path).to(view);
        long tasks = tasks();
        // idleFor moves the looper clock past the 300 ms delay. An unchanged task count shows the
        // outdated load queued nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(tasks, tasks());

        // When nothing replaces the config, the same delayed load runs after the delay and shows
        // the 40-wide image.
        provider.load(ImageConfig.fromFile(path).setLoadDelay(300).to(view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Helpers.settle();
        assertEquals(40, shown().getWidth());
    }

    @Test
    public void downloaderWritesTheReplyBody() throws Exception {
        File file = new File(App.getContext().getCacheDir(), "download.png");
        try (LocalServer server = new LocalServer()) {
            server.reply = Helpers.png(10, 10);
            // The file must hold exactly the reply's bytes.
            new ImageDownloader().download(server.url("/c.png"), file);
            assertArrayEquals(server.reply, Files.readAllBytes(file.toPath()));
            assertTrue(Helpers.leaked(() -> {
                new ImageDownloader().download(server.url("/c.png"), file);
                return null;
            }) < 10);
            // With cut set, the server sends a chunked reply with no ending and then fails. A
            // broken download must leave no file behind.
            server.cut = true;
            new ImageDownloader().download(server.url("/c.png"), file);
            assertFalse(file.exists());
            // On a closed server the connection fails, and again no file is left.
            server.close();
            new ImageDownloader().download(server.url("/c.png"), file);
            assertFalse(file.exists());
        }
    }
}
