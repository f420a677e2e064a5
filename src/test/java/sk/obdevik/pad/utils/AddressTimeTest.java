/*
 * Robolectric tests of Address, built from a geocoder JSON reply, and of the TimeUtility helpers.
 * The reply is put together from address components shaped like a public geocoding result. The
 * test checks both the getters and the nested JSON that toJSON writes.
 */
package sk.obdevik.pad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Geocoder addresses and report times. */
@RunWith(RobolectricTestRunner.class)
public class AddressTimeTest {

    /**
     * types is pasted into the array as written, so it must already be quoted, comma-separated
     * names.
     */
    private static String component(String name, String shortName, String types) {
        return "{\"long_name\":\"" + name + "\",\"short_name\":\"" + shortName + "\",\"types\":[" + types + "]}";
    }

    @Test
    public void geocoderReplyFillsTheAddress() throws Exception {
        JSONObject reply = new JSONObject("{\"results\":[{\"address_components\":["
                + component("5", "5", "\"street_number\"") + ","
                + component("Obchodná", "Obchodná", "\"route\"") + ","
                + component("Bratislava", "BA", "\"locality\",\"political\"") + ","
                + component("Staré Mesto", "SM", "\"political\",\"sublocality\",\"sublocality_level_1\"") + ","
                + component("Okres Bratislava I", "BA I", "\"administrative_area_level_2\",\"political\"") + ","
                + component("Bratislavský kraj", "BK", "\"administrative_area_level_1\",\"political\"") + ","
                + component("Slovakia", "SK", "\"country\",\"political\"") + ","
                + component("811 06", "811 06", "\"postal_code\"") + ","
                + component("1351", "1351", "\"postal_code_suffix\"") + "]}]}");
        // Components are matched by type, not by position. For example, Staré Mesto is found by
        // its sublocality type even though it also carries political.
        Address address = new Address(reply);
        assertEquals("Obchodná", address.getStreet());
        assertEquals("Bratislava", address.getLocalityLong());
        assertEquals("Slovakia", address.getCountryLong());

        // Each part becomes a nested object. The street number goes under street, and the postal
        // code goes under locality as zip.
        JSONObject json = address.toJSON();
        assertEquals("5", json.getJSONObject("street").getString("number"));
        assertEquals("811 06", json.getJSONObject("locality").getString("zip"));
        // Both the long and the short names are kept, and for Bratislava the short one is BA.
        assertEquals("BA", json.getJSONObject("locality").getString("shortName"));
        assertEquals("Staré Mesto", json.getJSONObject("subLocality").getString("longName"));
        assertEquals("BA I", json.getJSONObject("administrative2").getString("shortName"));
        assertEquals("Bratislavský kraj", json.getJSONObject("administrative1").getString("longName"));
        assertEquals("SK", json.getJSONObject("country").getString("shortName"));
    }

    /**
     * An empty results array gives no first result to read, so the constructor throws
     * JSONException.
     */
    @Test(expected = JSONException.class)
    public void replyWithoutResultsThrows() throws Exception {
        new Address(new JSONObject("{\"results\":[]}"));
    }

    @Test
    public void timesCountFromNow() throws Exception {
        long day = 24L * 60 * 60 * 1000;
        // 45 days back counts as one month ago.
        assertEquals(1, TimeUtility.monthsAgo(TimeUtility.now() - 45 * day));

        JSONObject trash = new JSONObject("{\"trashTime\":{\"savedTime\":1000,\"lastReportedTime\":3000,\"lastUpdatedTime\":2000}}");
        // Returns the newest of the three trashTime fields, here lastReportedTime at 3000, even
        // though it is not the last one listed.
        assertEquals(new Date(3000), TimeUtility.newestDate(trash));
        long before = TimeUtility.now();
        // Without trashTime the result is the current time, so it can be no earlier than a time
        // taken just before the call.
        assertTrue(TimeUtility.newestDate(new JSONObject()).getTime() >= before);

        // passed is true once more than the given span has gone by: two days ago passes a one-day
        // span, and now does not.
        assertTrue(TimeUtility.passed(TimeUtility.now() - 2 * day, day));
        assertFalse(TimeUtility.passed(TimeUtility.now(), day));

        // The stamp has the shape year-month-day_hour-minute-second, with a fixed number of digits
        // in each part.
        String stamp = TimeUtility.getTimeStamp();
        assertTrue(stamp, stamp.matches("\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}"));
        // Calendar months start at 0 and the stamp's start at 1, so January is MONTH 0 and is
        // written "01".
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, Integer.parseInt(stamp.substring(5, 7)));
    }
}
