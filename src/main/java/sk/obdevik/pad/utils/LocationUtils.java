/*
 * Runs one shared location session in static state. getLocation ends any earlier session, which
 * also drops its listeners, then registers an InternalListener with each enabled provider among
 * network and GPS. Every fix is stored in currentLocation and passed to the registered
 * LocationChangedListeners, either once per provider or continuously. getCurrentLocation falls
 * back to the best last-known fix when no fix has arrived, and the LocationManager is taken from
 * App.getContext() when the class is first loaded.
 */
package sk.obdevik.pad.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Vector;

import sk.obdevik.pad.app.App;

public class LocationUtils
{
	private static LocationManager manager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);

	private static LocationListener gpsListener;
	private static LocationListener networkListener;
	/**
	 * Survives stop(); only reset() clears it.
	 */
	private static Location currentLocation;

	private static Vector<LocationChangedListener> listeners = new Vector<>();

	public interface LocationChangedListener
	{
		void onLocationChanged(Location location);
	}

	public static LocationManager getManager()
	{
		return manager;
	}

	public static boolean isGpsProviderEnabled()
	{
		return  manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkProviderEnabled()
	{
		return  manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static boolean sameLocation(Location l1, Location l2)
	{
		return l1.getLatitude() == l2.getLatitude() && l1.getLongitude() == l2.getLongitude();
	}

	public static Location getCurrentLocation()
	{
		// The cutoff is now minus 60,010 ms, so last-known fixes from roughly the past minute are
		// ranked by accuracy before older ones.
		return currentLocation != null ? currentLocation : getLastBestLocation(TimeUtility.now() - (1000 * 60) - 10);
	}

	public static void reset()
	{
		stop();

		currentLocation = null;
	}

	public static boolean getLocation(boolean getFirstFixQuickly, LocationChangedListener listener)
	{
		stop();

		// Added after stop(), which empties the list, so only this listener and later addListener
		// calls receive this session's fixes.
		listeners.add(listener);

		if(isNetworkProviderEnabled())
		{
			networkListener = new InternalListener(getFirstFixQuickly);

			// Updates are requested at least 5 ms and 10 m apart.
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5, 10, networkListener);
		}

		if(isGpsProviderEnabled())
		{
			gpsListener = new InternalListener(getFirstFixQuickly);

			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5, 10, gpsListener);
		}

		return isNetworkProviderEnabled() || isGpsProviderEnabled() ? true : false;
	}

	public static String getCoarseProvider()
	{
		final Criteria criteria = new Criteria();

		criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		return manager.getBestProvider(criteria, true);
	}

	public static String getFineProvider()
	{
		final Criteria criteria = new Criteria();

		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		return manager.getBestProvider(criteria, true);
	}

	public static Location getLastBestLocation(long firstFixTime)
	{
		Location result = null;

		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;

		for (final String provider : manager.getAllProviders())
		{
			final Location location = manager.getLastKnownLocation(provider);

			if(location != null)
			{
				final float accuracy = location.getAccuracy();
				final long time = location.getTime();

				// A fix newer than the cutoff beats any older one, and among newer fixes the
				// smallest accuracy radius wins. Older fixes count only while no newer one has
				// been found, and then the most recent of them wins. For example, with a network
				// fix 30 s old at 50 m and a GPS fix 5 minutes old at 10 m, the network fix is
				// returned.
				if (time > firstFixTime && accuracy < bestAccuracy)
				{
					result = location;
					bestAccuracy = accuracy;
					bestTime = time;
				}
				else if (time < firstFixTime && bestAccuracy == Float.MAX_VALUE && time > bestTime)
				{
					result = location;
					bestTime = time;
				}
			}
		}

		return result;
	}

	public static void stop()
	{
		stopNetworkProvider();

		if(gpsListener != null)
		{
			manager.removeUpdates(gpsListener);

			gpsListener = null;
		}

		listeners.clear();
	}

	public static void stopNetworkProvider()
	{
		if(networkListener != null)
		{
			manager.removeUpdates(networkListener);

			networkListener = null;
		}
	}

	public static void addListener(LocationChangedListener listener)
	{
		listeners.add(listener);
	}

	private static class InternalListener implements LocationListener
	{
		private boolean quickly;
		/**
		 * Each provider gets its own instance, so in quick mode listeners can hear one first fix
		 * from each provider, and each instance unregisters only itself.
		 */
		private boolean haveLocation;

		public InternalListener(boolean getFirstFixQuickly)
		{
			quickly = getFirstFixQuickly;
		}

		@Override
		public synchronized void onLocationChanged(Location location)
		{
			currentLocation = location;

			if(quickly)
			{
				if(!haveLocation)
				{
					for(LocationChangedListener l : listeners)
					{
						l.onLocationChanged(location);
					}

					haveLocation = true;

					manager.removeUpdates(this);
				}
			}
			else
			{
				for(LocationChangedListener l : listeners)
				{
					l.onLocationChanged(location);
				}
			}
		}

		@Override
		public void onStatusChanged(String s, int i, Bundle bundle)
		{

		}

		@Override
		public void onProviderEnabled(String s)
		{

		}

		@Override
		public void onProviderDisabled(String s)
		{

		}
	}
}
