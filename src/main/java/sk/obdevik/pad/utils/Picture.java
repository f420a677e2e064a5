/*
 * Holds one Bitmap built from a JSON object with a base64 field, a content URI, a file URI with
 * EXIF-based rotation and downscaling, or a file path, and turns it back into base64 JPEG, JSON,
 * JPEG or PNG bytes, or a cached file URI. Every output method reads the shared image field, so it
 * must be non-null before toBase64, toJson or getPicture is called. cropToSquare replaces that
 * field in place.
 */
package sk.obdevik.pad.utils;

import android.content.ContentResolver;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.iharder.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class Picture {
	private DatabaseUtils.InsertHelper helper;
	private long reportId;
	private long date;
	private int type;
	private long serverId;
	private Bitmap image;

	/**
	 * Each key is optional. A missing base64 key leaves image null, and a missing imageID or
	 * savedTime key leaves that field at 0.
	 */
	public Picture(JSONObject source) throws JSONException, IOException {
		if (source.has("base64")) {
			byte[] imageData = Base64.decode(source.getString("base64"));
			image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		}
		if (source.has("imageID")) {
			serverId = source.getLong("imageID");
		}
		if (source.has("savedTime")) {
			date = source.getLong("savedTime");
		}
	}

	public Picture(ContentResolver cr, Uri uri) throws IOException {
		image = MediaStore.Images.Media.getBitmap(cr, uri);
	}

	/**
	 * Both load paths read uri.getPath() as a local file path, so this suits file URIs rather than
	 * content URIs.
	 */
	public Picture(Uri uri, int maxSize) {
		// try to auto rotate
		try {
			// get orientation
			ExifInterface exif = new ExifInterface(uri.getPath());
			int orientation = ExifInterface.ORIENTATION_NORMAL;

			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);
			int toRotate = 0;
			// Only the three pure rotation tags map to an angle; flipped or unknown orientations
			// keep toRotate at 0 and skip the rotation branch.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_180:
					toRotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					toRotate = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					toRotate = 90;
					break;
			}

			if (toRotate != 0) {
				image = ImageUtils.loadSampled(uri.getPath(), maxSize);
				int w = image.getWidth();
				int h = image.getHeight();
				Matrix mtx = new Matrix();
				mtx.preRotate(toRotate);

				// A 90 or 270 degree matrix swaps the dimensions, so a 400x300 sample comes back
				// as 300x400.
				image = Bitmap.createBitmap(image, 0, 0, w, h, mtx, false);
				if (image != null)
					image = ImageUtils.downscale(image, maxSize);
			}
		} catch (final Throwable tr) {
			tr.printStackTrace();
			Log.e("trashout", "during rotation of image");
		}

		// if no bitmap
		if (image == null) {
			image = ImageUtils.loadSampled(uri.getPath(), maxSize);
			if (image != null)
				image = ImageUtils.downscale(image, maxSize);
		}
	}

	public Picture(String imagePath) {
		image = ImageUtils.loadSampledWithRotationFix(imagePath, 600);
	}

	public Picture() {
	}

	public String toBase64() {
		// Uses JPEG quality 70, while toJson uses 60.
		byte[] bytes = ImageUtils.toJpeg(image, 70);
		return Base64.encodeBytes(bytes);
	}

	public JSONObject toJson() throws JSONException, FileNotFoundException, IOException {
		byte[] bytes = ImageUtils.toJpeg(image, 60);
		return new JSONObject().put("base64", Base64.encodeBytes(bytes));
	}

	public byte[] getPicture(boolean compress) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (compress)
			image.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		else
			image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Keeps the centred square of the shorter side, e.g. 800x600 gives sizeDiff 200, x offset 100
	 * and a 600x600 result. Square or null images are left unchanged, and the old bitmap is
	 * recycled after each crop.
	 */
	public void cropToSquare() {
		if (image != null) {
			Bitmap tmpImage;
			int w = image.getWidth();
			int h = image.getHeight();
			if (w > h) {
				int sizeDiff = w - h;
				tmpImage = Bitmap.createBitmap(image, sizeDiff / 2, 0, w - sizeDiff, h);
				image.recycle();
				image = tmpImage;
			} else if (w < h) {
				int sizeDiff = h - w;
				tmpImage = Bitmap.createBitmap(image, 0, sizeDiff / 2, w, h - sizeDiff);
				image.recycle();
				image = tmpImage;
			}
		}
	}

	public String saveImageToExternal() {
		if (image != null) {
			return "file://" + ImageUtils.saveImageToExternalCache(image);
		} else {
			return null;
		}
	}
}
