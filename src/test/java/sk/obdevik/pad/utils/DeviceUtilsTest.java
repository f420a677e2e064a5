/*
 * Robolectric tests that set shadowed storage state, StatFs figures, content-resolver behaviour
 * and location-provider flags, then check what DeviceUtils reports from them. Each block sets the
 * shadow state before the DeviceUtils call that reads it. Paths made by createExternalDir and
 * createInternalPath are fed back into the listing and clearing calls of the same test. The
 * shared-image calls also depend on order, because the delete relies on what the create left
 * behind.
 */
package sk.obdevik.pad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import sk.obdevik.pad.app.App;

/** Storage state, paths, caches, the shared image and the providers' state. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void storageStateAndFreeMemory() {
        // The availability check returns an int code, not a boolean: mounted gives 1, read-only
        // gives 2 and removed gives 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(1, DeviceUtils.isExternalStorageAvailable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals(2, DeviceUtils.isExternalStorageAvailable());
        // This is asserted while storage is read-only and before any StatFs figures are
        // registered, so even one unit is refused.
        assertFalse(DeviceUtils.isExternalMemAvailable(1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(0, DeviceUtils.isExternalStorageAvailable());

        // The root directory reports no free blocks, yet internal free memory comes out as 976, so
        // the internal figure is read from the data directory.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 300000, 0, 0);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 300000, 250000, 250000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3000, 2560, 2560);
        // ShadowStatFs uses 4096-byte blocks, so 250000 blocks is 1,024,000,000 bytes, and
        // dividing by 1048576 and truncating gives 976 MB. The external 2560 blocks are exactly 10
        // MB.
        assertEquals(976, DeviceUtils.FreeInternalMemory());
        assertEquals(10, DeviceUtils.FreeExternalMemory());
        // The comparison is inclusive: exactly the free figure passes and one more fails.
        assertTrue(DeviceUtils.isInternalMemAvailable(976));
        assertFalse(DeviceUtils.isInternalMemAvailable(977));
    }

    @Test
    public void pathsAndCaches() throws Exception {
        // The returned directory ends with a slash, so the later file paths are built by plain
        // concatenation.
        String dir = DeviceUtils.createExternalDir("cache");
        assertTrue(dir.endsWith("/Android/data/sk.obdevik.pad/cache/") && new File(dir).isDirectory());
        assertTrue(new File(dir, "a.jpg").createNewFile());
        assertTrue(new File(dir, "sub").mkdir());
        assertTrue(new File(dir, "sub/b.jpg").createNewFile());
        // Only the top-level file is listed; the subdirectory and the file nested in it are left
        // out.
        assertEquals(Arrays.asList(dir + "a.jpg"), DeviceUtils.listFilesInExternalCache());
        assertTrue(DeviceUtils.deleteExternalFile("file://" + dir + "a.jpg"));
        assertFalse(DeviceUtils.deleteExternalFile(null));
        // Clearing removes the subdirectory and its file as well, leaving the directory empty.
        DeviceUtils.clearExternalCache();
        assertEquals(0, new File(dir).list().length);

        String internal = DeviceUtils.createInternalPath("badges", "x.png");
        assertEquals(App.getContext().getDir("badges", Context.MODE_PRIVATE) + "/x.png", internal);
        String other = DeviceUtils.createInternalPath("photos", "y.png");
        assertTrue(new File(internal).createNewFile() && new File(other).createNewFile());
        // Only the named private directory is cleared; the file under "badges" survives.
        DeviceUtils.clearInternalCache("photos");
        assertFalse(new File(other).exists());
        assertTrue(new File(internal).exists());

        // A path built with the one-argument overload lands where clearCache removes it.
        File cached = new File(DeviceUtils.createInternalPath("z.txt"));
        assertTrue(cached.createNewFile());
        DeviceUtils.clearCache();
        assertFalse(cached.exists());
    }

    @Test
    public void sharedImageAndProviders() {
        // Robolectric's own media provider refuses the _data column; without it the resolver
        // records the rows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // The returned Uri is the one later passed to delete.
        Uri shared = DeviceUtils.createSharedImage();
        ShadowContentResolver.InsertStatement insert = shadowOf(App.getContext().getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The inserted row points the media store at the external path cache/share/photo.jpg, with
        // type image/jpeg.
        assertEquals(DeviceUtils.createExternalPath("cache/share/photo.jpg"), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/jpeg", insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The method takes no argument yet deletes exactly the Uri returned by createSharedImage,
        // so it must run after that call.
        DeviceUtils.deleteSharedImage();
        assertEquals(Arrays.asList(shared), shadowOf(App.getContext().getContentResolver()).getDeletedUris());

        LocationManager manager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Each provider is read separately, so opposite flags give opposite answers.
        assertTrue(DeviceUtils.isGpsProviderEnabled());
        assertFalse(DeviceUtils.isNetworkProviderEnabled());
    }
}
