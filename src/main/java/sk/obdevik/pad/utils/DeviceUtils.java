/*
 * Builds file paths under the app's own folder on external storage (Android/data/<package>) and
 * under its internal cache and private directories, creating folders on demand. It also reports
 * free space, storage state and location-provider status, and takes every path from
 * App.getContext(). createSharedImage registers a media-store image whose file lies in the
 * external cache folder and keeps its Uri in a static field until deleteSharedImage removes it.
 * clearCache runs that deletion before emptying the external and internal caches.
 */
package sk.obdevik.pad.utils;

import android.content.ContentValues;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import sk.obdevik.pad.app.App;

public class DeviceUtils
{
	/**
	 * Only the latest Uri is held: creating another replaces the reference, and deleteSharedImage
	 * resets it to null after a successful delete.
	 */
	private static Uri sharedImageUri;

	public static long FreeInternalMemory()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());

		// The long cast keeps the product from overflowing int, and dividing by 1048576 gives
		// whole megabytes, truncated. For example, 3000 blocks of 4096 bytes are 12,288,000 bytes,
		// reported as 11.
		return ((long) stat.getAvailableBlocks() * stat.getBlockSize()) / 1048576;
	}

	public static long FreeExternalMemory()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

		return ((long) stat.getAvailableBlocks() * stat.getBlockSize()) / 1048576;
	}

	//0 not available, 1 if read write, 2 if read only
	public static int isExternalStorageAvailable()
	{
		int result = 0;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			result = 1;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			result = 2;
		}

		return result;
	}

	public static String createExternalDir(String dir)
	{
		checkExternalDirectory(dir);

		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + App.getContext().getPackageName() + "/" + dir + "/";
	}

	public static String createExternalPath(String path)
	{
		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + App.getContext().getPackageName() + "/" + path;
	}

	public static String createExternalPath(String dir, String path)
	{
		checkExternalDirectory(dir);

		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + App.getContext().getPackageName() + "/" + dir + "/" + path;
	}

	public static String createInternalPath(String path)
	{
		return App.getContext().getCacheDir().getAbsolutePath() + "/" + path;
	}

	public static String createInternalPath(String dir, String path)
	{
		checkInternalDirectory(dir);

		return App.getContext().getDir(dir, Context.MODE_PRIVATE).getAbsolutePath() + "/" + path;
	}

	//Return true if already exist
	public static boolean checkExternalDirectory(String dir)
	{
		// Uses the one-argument createExternalPath, which creates nothing and does not call back
		// here.
		File dirs =  new File(DeviceUtils.createExternalPath(dir));

		if(dirs.exists())
		{
			return true;
		}
		else
		{
			// The mkdirs result is not checked, so false means only that the folder was absent,
			// whether or not creating it worked.
			dirs.mkdirs();

			return false;
		}
	}

	//Return true if already exist
	public static boolean checkInternalDirectory(String dir)
	{
		File dirs =  new File(DeviceUtils.createInternalPath(dir));

		if(dirs.exists())
		{
			return true;
		}
		else
		{
			dirs.mkdirs();

			return false;
		}
	}

	public static void deleteSharedImage()
	{
		try
		{
			if(sharedImageUri != null)
			{
				App.getContext().getContentResolver().delete(sharedImageUri, null, null);

				// Reached only if delete returns normally; when it throws, the Uri is kept so a
				// later call can try again.
				sharedImageUri = null;
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	public static Uri createSharedImage()
	{
		ContentValues v = new ContentValues(2);

		v.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		v.put(MediaStore.Images.ImageColumns.DATA, createExternalPath("cache/share/photo.jpg"));

		sharedImageUri  = App.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);

		return sharedImageUri;
	}

	public static void clearExternalCache()
	{
		File dir = new File(createExternalPath("cache"));

		File[] filelist = dir.listFiles();

		if (filelist != null)
		{
			for (File f : filelist)
			{
				// Subfolders are emptied one level deep before being deleted, e.g.
				// cache/share/photo.jpg goes before cache/share.
				if (f.isDirectory())
				{
					String[] list = f.list();

					for(int i = 0; i < list.length; i++)
					{
						File file = new File(f, list[i]);

						file.delete();
					}
				}

				f.delete();
			}
		}
	}

	public static void clearInternalCache(String dir)
	{
		File[] filelist = App.getContext().getCacheDir().listFiles();

		// A null dir clears the cache directory; otherwise it clears the files directly inside the
		// getDir(dir) folder.
		if(dir != null)
		{
			filelist = App.getContext().getDir(dir, Context.MODE_PRIVATE).listFiles();
		}

		if (filelist != null)
		{
			for (File f : filelist)
			{
				if (f.isDirectory())
				{
				}

				f.delete();
			}
		}
	}

	public static void clearCache()
	{
		// The media-store entry is removed first, while its file under the external cache still
		// exists.
		deleteSharedImage();
		clearExternalCache();
		clearInternalCache(null);
	}

	public static boolean deleteExternalFile(String name)
	{
		if (name == null)
		{
			return false;
		}

		File file = new File(Uri.parse(name).getPath());

		return file.delete();
	}

	public static ArrayList<String> listFilesInExternalCache()
	{
		File dir = new File(createExternalPath("cache"));

		File[] filelist = dir.listFiles();

		ArrayList<String> files = new ArrayList<>();

		if (filelist != null)
		{
			for (File f : filelist)
			{
				// Only plain files directly in the cache folder are listed; subfolders such as
				// share are neither listed nor entered.
				if (!f.isDirectory())
				{
					files.add(f.getAbsolutePath());
				}
			}
		}

		return files;
	}

	public static boolean isInternalMemAvailable(long megabytes)
	{
		return FreeInternalMemory() >= megabytes ? true : false;
	}

	public static boolean isExternalMemAvailable(long megabytes)
	{
		// Only a read-write mount counts; a read-only or missing medium returns false without
		// reading free space.
		if(isExternalStorageAvailable() == 1)
		{
			return FreeExternalMemory() >= megabytes ? true : false;
		}
		else
		{
			return false;
		}
	}

	public static boolean isGpsProviderEnabled()
	{
		return  ((LocationManager)App.getContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkProviderEnabled()
	{
		return  ((LocationManager)App.getContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
