/*
 * Bitmap helpers for rounding corners with an alpha mask, writing JPEG or PNG files under folders
 * built by DeviceUtils, and encoding to byte arrays. They also load a file downsampled by a power
 * of two with optional EXIF rotation, and apply greyscale, shrink and centre-crop transforms. Each
 * method stands alone with no shared state. The save methods that return a path catch any
 * exception, print it and return null, while saveJpeg lets IOException reach the caller.
 */
package sk.obdevik.pad.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sk.obdevik.pad.app.App;

public class ImageUtils
{
	public static BitmapDrawable createRoundedDrawable(Drawable dr, int radius, int width, int height)
	{
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmp);
		// The drawable is stretched to fill the whole width × height bitmap before masking.
		dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		dr.draw(canvas);

		bmp = createRoundedBitmap(bmp, radius, width, height);

		return new BitmapDrawable(bmp);
	}

	public static Bitmap createRoundedBitmap(Bitmap bmp, int radius, int width, int height)
	{
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();

		final float roundPx = App.toDp(radius);

		paint.setAntiAlias(true);
		// Clearing to transparent leaves every pixel outside the rounded shape fully transparent
		// in the result.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);

		final RectF rectF = new RectF(new Rect(0, 0, width, height));

		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// With SRC_IN the bitmap is kept only where the rounded rectangle already has alpha, so
		// the fill colour only shapes the mask. The source is drawn unscaled at the origin, and
		// anything beyond width × height is cut off.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, 0, 0, paint);

		return output;
	}

	//Int is number for photo
	public static String saveImageToInternalCache(Bitmap bitmap, int i)
	{
		String s = null;

		try
		{
			// The index i is appended after the timestamp so photos saved with the same timestamp
			// get distinct names.
			s = App.getContext().getCacheDir().getAbsolutePath() + "/" + TimeUtility.getTimeStamp() + " " + i + ".jpg";

			FileOutputStream out = new FileOutputStream(s);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();

			s = null;
		}

		return s;
	}

	public static String saveImageToExternalCache(Bitmap bitmap)
	{
		String s = null;

		try
		{
			// The two-argument createExternalPath makes sure the cache folder exists before the
			// stream opens.
			s = DeviceUtils.createExternalPath("cache", TimeUtility.now() + ".jpg");

			FileOutputStream out = new FileOutputStream(s);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();

			s = null;
		}

		return s;
	}

	public static String saveImageToExternal(Bitmap bitmap, String path, String nameOfFile, boolean png)
	{
		try
		{
			// The png flag picks both the extension and the compress format, so the two always
			// match.
			String url = DeviceUtils.createExternalPath(path, nameOfFile + (png ? ".png" : ".jpg"));

			FileOutputStream out = new FileOutputStream(url);

			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);

			out.close();

			return url;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static String saveImageToInternal(Bitmap bitmap, String path, String nameOfFile, boolean png)
	{
		try
		{
			String url = DeviceUtils.createInternalPath(path, nameOfFile + (png ? ".png" : ".jpg"));

			FileOutputStream out = new FileOutputStream(url);

			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);

			out.close();

			return url;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static String moveFile(String inputPath, String outputPath)
	{
		File file = new File(inputPath);

		File dir = new File(outputPath);

		File to = new File (dir, file.getName());

		// The file is moved by renaming it into outputPath under its current name. On failure null
		// is returned and the file stays where it was.
		if (file.renameTo(to))
		{
			Log.d("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA", "presun");

			return to.getAbsolutePath();
		}

		return null;
	}

	public static byte[] toJpeg(Bitmap bmp, int quality)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		return stream.toByteArray();
	}

	public static byte[] toPng(Bitmap bmp)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Loads and returns an image provided by image file path
	 * with modifications for size and memory
	 *
	 * @param size desired target size the image should be resized to
	 * @param filePath complete file path
	 * @return a resized bitmap
	 */
	public static Bitmap loadSampled(String filePath, int size)
	{
		InputStream is = null;

		Bitmap result = null;

		try
		{
			File f = new File(filePath);

			// Decode image size only
			BitmapFactory.Options options = new BitmapFactory.Options();

			// The first pass only fills outWidth and outHeight without allocating pixels, so the
			// file is read twice and the stream is reopened below.
			options.inJustDecodeBounds = true;

			is = new FileInputStream(f);

			BitmapFactory.decodeStream(is, null, options);

			is.close();

			int scale = 1;

			// Doubling stops before either side would fall under size, so the shorter decoded side
			// stays at least size when the file allows it. For example, 4000×3000 with size 800
			// gives scale 2 and about 2000×1500, since a further halving would make the height
			// 750.
			while (options.outWidth / scale / 2 >= size && options.outHeight / scale / 2 >= size)
			{
				scale *= 2;
			}

			// Decode bitmap with inSampleSize set
			BitmapFactory.Options o2 = new BitmapFactory.Options();

			o2.inSampleSize = scale;
			o2.inPurgeable = true;

			is = new BufferedInputStream(new FileInputStream(f));

			result = BitmapFactory.decodeStream(is, null, o2);

			is.close();
		}
		catch (Throwable t)
		{
			t.printStackTrace();

			try
			{
				if (is != null)
				{
					is.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	public static Bitmap toGrey(Bitmap original)
	{
		Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(result);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(colorMatrixFilter);
		c.drawBitmap(original, 0, 0, paint);
		return result;
	}

	public static Bitmap loadSampledWithRotationFix(String filePath, int size)
	{
		Bitmap result = null;

		try
		{
			ExifInterface exif = new ExifInterface(filePath);

			// Defaults to no rotation. Only the three pure rotations are handled; mirrored
			// orientations load unrotated.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			int rotate = 0;

			switch (orientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_90: rotate = 90; break;
				case ExifInterface.ORIENTATION_ROTATE_180: rotate = 180; break;
				case ExifInterface.ORIENTATION_ROTATE_270: rotate = 270; break;
			}

			// If loading fails, result is null and the getWidth call throws, which the catch below
			// turns into a null return.
			result = loadSampled(filePath, size);

			if(rotate != 0)
			{
				int w = result.getWidth();
				int h = result.getHeight();

				Matrix mtx = new Matrix();
				mtx.preRotate(rotate);

				// Rotating the full bitmap swaps width and height for 90 and 270 degrees.
				result = Bitmap.createBitmap(result, 0, 0, w, h, mtx, false);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();

			result = null;
		}

		return result;
	}



	public static Bitmap downscale(Bitmap bmpInput, int size)
	{
		Bitmap bmpResult=null;

		// Only shrinks: the longer side becomes size and the other is scaled by the same factor
		// and truncated. For example, 1200×800 with size 600 gives coef 0.5 and 600×400.
		if ((bmpInput.getWidth() > size) || (bmpInput.getHeight() > size))
		{
			int w = bmpInput.getWidth();
			int h = bmpInput.getHeight();
			float coef;

			if (w < h)
			{
				coef = (float)size / h;
				bmpResult = Bitmap.createScaledBitmap(bmpInput, (int)(w * coef), size, true);
			}
			else if (w > h)
			{
				coef = (float)size / w;
				bmpResult = Bitmap.createScaledBitmap(bmpInput, size, (int)(h * coef), true);
			}
			else
			{
				bmpResult = Bitmap.createScaledBitmap(bmpInput, size, size, true);
			}
		}
		else
		{
			// A bitmap already within size is returned as the same instance.
			bmpResult = bmpInput;
		}

		return bmpResult;
	}

	public static Bitmap toSquare(Bitmap bmpInput)
	{
		Bitmap bmpResult;

		int w = bmpInput.getWidth();
		int h = bmpInput.getHeight();
		int s;

		// Crops the centre square of side min(w, h); e.g. 1000×600 gives s = 400, a 200-pixel left
		// offset and a 600×600 result. With an odd difference the extra cropped pixel comes off
		// the right or bottom.
		if (w > h)
		{
			s = (w - h);
			bmpResult = Bitmap.createBitmap(bmpInput, s / 2, 0, w-s, h);
		}
		else if (w < h)
		{
			s = (h - w);
			bmpResult = Bitmap.createBitmap(bmpInput, 0, s / 2, w, h-s);
		}
		else
		{
			bmpResult = bmpInput;
		}

		return bmpResult;
	}

	public static void saveJpeg(Bitmap bmpInput, String path, int quality) throws IOException
	{
		FileOutputStream out = new FileOutputStream(path);
		bmpInput.compress(Bitmap.CompressFormat.JPEG, quality, out);
		out.close();
	}

	public static boolean delete(String path)
	{
		File f = new File(path);

		// Returns false when the file is missing or could not be deleted.
		return f.delete();
	}
}
