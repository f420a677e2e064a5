/*
 * Robolectric tests that start the app the way a launcher would and read the report list it shows.
 * Reports go in through ActivityProvider's CONTENT_URI with ReportDao's column names, so the
 * list's cursor is notified and refreshed even for a report inserted after launch. The h2000dp
 * qualifier makes the screen tall enough that every row is laid out as a ListView child, which row
 * reads by position.
 */
package sk.obdevik.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sk.obdevik.pad.app.App;
import sk.obdevik.pad.fragments.ActivitiesFragment;
import sk.obdevik.pad.providers.ActivityProvider;
import sk.obdevik.pad.utils.TimeUtility;

/** The launcher activity shows the stored reports. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReportsListTest {

    /**
     * Each named flag is a category column set to 1, and the rest stay null. The time is five
     * minutes before now, so the date shows as "5 minutes ago".
     */
    private static void report(String street, String picture, String... flags) {
        ContentValues values = new ContentValues();
        values.put("STREET", street);
        values.put("CITY", "Bratislava");
        values.put("TIME", TimeUtility.now() - 5 * 60 * 1000);
        values.put("PICTURE1", picture);
        for (String flag : flags) {
            values.put(flag, 1);
        }
        App.getContext().getContentResolver().insert(ActivityProvider.CONTENT_URI, values);
    }

    private static ListView launch() throws Exception {
        // The intent comes from the manifest's launcher entry, so the test follows whichever
        // activity is declared there.
        Intent intent = App.getContext().getPackageManager().getLaunchIntentForPackage(App.getContext().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        Helpers.settle();
        // The launcher must host an ActivitiesFragment at the content root.
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ActivitiesFragment);
        // The fragment's list uses the standard android.R.id.list id.
        return activity.findViewById(android.R.id.list);
    }

    private static String row(ListView list, int i) {
        android.view.View row = list.getChildAt(i);
        return ((TextView) row.findViewById(R.id.tvAddress)).getText() + " | " + ((TextView) row.findViewById(R.id.tvDate)).getText()
                + " | " + ((TextView) row.findViewById(R.id.tv_diagnosis)).getText();
    }

    @Test
    public void appStartsWithTheReportsList() throws Exception {
        // A fresh database holds no reports, so the list starts with zero rows.
        assertEquals(0, launch().getCount());
        // The test build's manifest declares versionCode 1.
        assertEquals(1, App.getVersionCode());
        assertNotNull(App.getImageProvider().getMemoryCache());
        assertNotNull(App.getImageProvider().getDiskCache());
        // toDp multiplies by the density, so at density 1.5 a value of 3 gives 4.5.
        assertEquals(3 * App.getContext().getResources().getDisplayMetrics().density, App.toDp(3), 0.001);
    }

    @Test
    public void storedReportsShowAsRows() throws Exception {
        String dir = App.getContext().getCacheDir().getPath();
        report("Obchodná 5", Helpers.jpeg(dir + "/one.jpg", 60, 40), "CIAROSLEPEC", "ZEBRA");
        report("Hlavná 1", Helpers.jpeg(dir + "/two.jpg", 50, 30), "KRIVAK");
        ListView list = launch();
        // This report is inserted after launch and its picture file is never written. It tests
        // both the refresh on insert and the missing-image case.
        report("Mýtna 2", dir + "/missing.jpg");
        Helpers.settle();

        // All three rows are laid out, including the one inserted after launch.
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row " + i + ": " + row(list, i));
        }
        // Rows follow insertion order. The address is "street, city", and the categories are
        // joined with ", " using their display labels.
        assertEquals("Obchodná 5, Bratislava | 5 minutes ago | Čiaroslepec, Zebra", row(list, 0));
        assertEquals("Hlavná 1, Bratislava | 5 minutes ago | Krivák", row(list, 1));
        // With no flags set, the diagnosis is empty.
        assertEquals("Mýtna 2, Bratislava | 5 minutes ago | ", row(list, 2));
        ImageView image = list.getChildAt(1).findViewById(R.id.ivImage);
        // The second row's picture is decoded from its 50-wide JPEG.
        assertEquals(50, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        ImageView missing = list.getChildAt(2).findViewById(R.id.ivImage);
        // A picture path with no file shows the old_car_white placeholder.
        assertEquals(R.drawable.old_car_white, shadowOf(missing.getDrawable()).getCreatedFromResId());
    }
}
