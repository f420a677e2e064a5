/*
 * Robolectric tests for LocationUtils. They push fixes through ShadowLocationManager, run the main
 * looper so the fixes are delivered, and collect them through the callback given to getLocation.
 * LocationUtils holds state across calls (its listener registration and current location), so
 * every test is bracketed by reset calls. The tests cover quick mode, which passes on one fix per
 * provider, steady mode, which passes on every fix until stopped, and the choice among last known
 * fixes when no fix has arrived.
 */
package sk.obdevik.pad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/** Fixes from the enabled providers reach the listener, and the last best fix stands in. */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    /**
     * Holds the delivered fixes in arrival order; the tests tell them apart by latitude.
     */
    private final List<Location> received = new ArrayList<>();
    private ShadowLocationManager manager;
    /**
     * Elapsed realtime, in nanoseconds, given to each simulated fix; it grows by one second per
     * fix, so every fix is strictly newer.
     */
    private long elapsed;

    @Before
    public void enableProviders() {
        // Reset comes before getManager, so the shadow wraps the manager in use after earlier
        // tests' state is cleared. Both providers start enabled.
        LocationUtils.reset();
        manager = shadowOf(LocationUtils.getManager());
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void stop() {
        // Reset again so a registration left by a steady-mode test can't deliver fixes into the
        // next test.
        LocationUtils.reset();
    }

    private static Location fix(String provider, double latitude, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    /**
     * Each fix is stamped now, with 5 m accuracy, and the looper is idled so the callback has run
     * before the caller asserts.
     */
    private void simulate(String provider, double latitude) {
        Location location = fix(provider, latitude, TimeUtility.now(), 5);
        location.setElapsedRealtimeNanos(elapsed += 1000000000L);
        manager.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quickModeHandsOverOneFixPerProvider() {
        // In quick mode, the second fix from each provider is dropped: only 48.1 (GPS) and 48.3
        // (network) arrive.
        assertTrue(LocationUtils.getLocation(true, received::add));
        simulate(LocationManager.GPS_PROVIDER, 48.1);
        simulate(LocationManager.GPS_PROVIDER, 48.2);
        simulate(LocationManager.NETWORK_PROVIDER, 48.3);
        simulate(LocationManager.NETWORK_PROVIDER, 48.4);
        assertEquals(2, received.size());
        assertEquals(48.1, received.get(0).getLatitude(), 0);
        assertEquals(48.3, received.get(1).getLatitude(), 0);
        // The current location is the very object last delivered, not a copy.
        assertSame(received.get(1), LocationUtils.getCurrentLocation());
        assertEquals(LocationManager.GPS_PROVIDER, LocationUtils.getFineProvider());
    }

    @Test
    public void steadyModeHandsOverEveryFixUntilStopped() {
        LocationUtils.getLocation(false, received::add);
        simulate(LocationManager.GPS_PROVIDER, 48.1);
        simulate(LocationManager.GPS_PROVIDER, 48.2);
        simulate(LocationManager.NETWORK_PROVIDER, 48.3);
        assertEquals(3, received.size());
        // After stop, a further GPS fix reaches nobody, so the count stays 3.
        LocationUtils.stop();
        simulate(LocationManager.GPS_PROVIDER, 48.4);
        assertEquals(3, received.size());
    }

    @Test
    public void withoutFixTheLastBestLocationStandsIn() {
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS disabled, the coarse provider resolves to network.
        assertEquals(LocationManager.NETWORK_PROVIDER, LocationUtils.getCoarseProvider());
        manager.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        long now = TimeUtility.now();
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, now - 10 * 60000, 5));
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 2, now - 5 * 60000, 50));
        // The network fix, five minutes old at 50 m, beats the ten-minute-old GPS fix at 5 m.
        assertEquals(2, LocationUtils.getCurrentLocation().getLatitude(), 0);
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 3, now - 1000, 30));
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 4, now - 2000, 10));
        // With both fixes a second or two old, the network fix at 10 m beats GPS at 30 m. So
        // neither age nor accuracy alone decides.
        assertEquals(4, LocationUtils.getCurrentLocation().getLatitude(), 0);
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        // With no last known fix from any provider, the result is null.
        assertNull(LocationUtils.getCurrentLocation());
    }
}
