package at.selroria.urtikaria.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import at.selroria.urtikaria.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper class to encapsulate media and file functions.
 */
@SuppressLint("SimpleDateFormat")
public class MediaHelper {

	private static final String TAG = MediaHelper.class.getName();

	public static final String SUFFIX = ".jpg";

	public static final String THUMBNAIL_INFIX = "_thumbnail";
	public static final String PICTURE_INFIX = "_picture";

	/**
	 * Saves the picture and a square thumbnail cropped near the position of the marker.
	 * 
	 * @param ctx
	 * @param data
	 *            Byte array of the JPEG image
	 * @param viewWidth
	 *            Width of the view
	 * @param viewHeight
	 *            Height of the view
	 * @param marginLeft
	 *            Margin of the marker from the left
	 * @param marginTop
	 *            Margin of the marker from the top
	 */
	public static void cacheImages(Context ctx, long imageId, byte[] data, int viewWidth, int viewHeight, int marginLeft, int marginTop) {
		// Exceptions are only logged. OutOfMemoryError is an Error rather than an Exception, so it
		// needs its own catch.
		try {
			// Convert bytes to bitmap
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			Log.i(TAG, "Bitmap WxH: " + bitmap.getWidth() + "x" + bitmap.getHeight());

			// Correct orientation
			if (bitmap.getWidth() > bitmap.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// The source is recycled as soon as the rotated copy exists, so only one full-size
				// bitmap is held.
				bitmap.recycle();
				bitmap = rotatedBitmap;
				Log.i(TAG, "Rotated WxH: " + bitmap.getWidth() + "x" + bitmap.getHeight());
			}

			// First save picture to file
			Log.i(TAG, "Image URI: " + getPictureUri(ctx, imageId).getPath());
			// The bitmap must stay unrecycled after this call, because the thumbnail is cropped
			// from it.
			cacheBitmap(ctx, bitmap, getPictureUri(ctx, imageId), bitmap.getWidth(), bitmap.getHeight());

			// Then create thumbnail
			Bitmap thumb = getSquare(ctx, bitmap, viewWidth, marginLeft, marginTop);
			int size = (int) ctx.getResources().getDimension(R.dimen.thumbnail_size);
			// The crop is scaled to a thumbnail_size square, truncated to whole pixels.
			cacheBitmap(ctx, thumb, getThumbnailUri(ctx, imageId), size, size);

		} catch (Exception ex) {
			Log.e(TAG, "Could not save file: " + ex.getMessage());
		} catch (OutOfMemoryError e) {
			Toast.makeText(ctx, "Memory Error", Toast.LENGTH_LONG).show();

			ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);

			Log.e(TAG, " memoryInfo.availMem " + memoryInfo.availMem + "\n");
			Log.e(TAG, " memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n");
			Log.e(TAG, " memoryInfo.threshold " + memoryInfo.threshold + "\n");
		}
	}

	/**
	 * Helper method to compress and cache bitmaps.
	 * 
	 * @param ctx
	 * @param bitmap
	 * @param imageUri
	 * @param width
	 * @param height
	 * @throws IOException
	 */
	private static void cacheBitmap(Context ctx, Bitmap bitmap, Uri imageUri,
			float width, float height) throws IOException {
		FileOutputStream fos = null;

		try {
			// Scale bitmap
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
			Log.i(TAG,
					"Create scaled bitmap WxH: " + scaledBitmap.getWidth() + "x" + scaledBitmap.getHeight());

			// Write file
			fos = new FileOutputStream(imageUri.getPath());
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

			// Free up memory, unless scaling to its own size handed back the caller's bitmap
			if (scaledBitmap != bitmap) scaledBitmap.recycle();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The stream is closed in finally, so the file handle is released even when scaling or
			// compressing fails.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns a square crop from a bitmap near a marker position.
	 * 
	 * @param bitmap
	 *            Source bitmap
	 * @param viewWidth
	 *            Width of the view
	 * @param marginLeft
	 *            Marker margin from the left
	 * @param marginTop
	 *            Marker margin from the top
	 * @return Square image
	 */
	private static Bitmap getSquare(Context ctx, Bitmap bitmap, int viewWidth, int marginLeft, int marginTop) {
		// Scaled dimensions
		int width = bitmap.getWidth();

		// Get top left corner of the square from the marker position
		int x = marginLeft * width / viewWidth;
		// Both axes are scaled by the horizontal ratio only, and the side leaves marginLeft free
		// on both edges. Example: viewWidth 1080, bitmap width 2160, marginLeft 100, marginTop 300
		// gives x 200, y 600 and side 1760. If y plus the side exceeds the bitmap height,
		// createBitmap throws, and cacheImages logs it.
		int y = marginTop * width / viewWidth;

		// Determine the width of the square depending on the view width
		int sizeX = (viewWidth - (marginLeft * 2)) * width / viewWidth;
		int sizeY = sizeX;
		Log.i(TAG, "Image Square: x,y,w,h: " + x + ", " + y + ", " + sizeX + ", " + sizeY);

		// Get the square
		return Bitmap.createBitmap(bitmap, x, y, sizeX, sizeY);
	}

	/**
	 * Loads a saved thumbnail image from the pictures directory.
	 * 
	 * @param ctx
	 * @return Bitmap or null
	 */
	public static Bitmap loadThumbnail(Context ctx, long imageId) {
		try {
			String path = getThumbnailUri(ctx, imageId).getPath();
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			// decodeFile returns null for a missing or undecodable file, and both cases end in
			// null.
			if (bitmap != null) {
				return bitmap;
			}
		} catch (Exception ex) {
			Log.e(TAG, "Could not decode thumbnail with id " + imageId + ": " + ex.getMessage());
		}
		return null;
	}

	/**
	 * Loads the saved background image from the pictures directory.
	 * 
	 * @param ctx
	 * @return Bitmap or null
	 */
	public static Bitmap loadPicture(Context ctx, long imageId) {
		try {
			String path = getPictureUri(ctx, imageId).getPath();
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				return bitmap;
			}
		} catch (Exception ex) {
			Log.e(TAG, "Could not decode background with id " + imageId + ": " + ex.getMessage());
		}
		return null;
	}

	/**
	 * Returns the URI of the cached thumbnail image.
	 * 
	 * @param ctx
	 * @param id
	 * @return The Uri
	 */
	public static Uri getThumbnailUri(Context ctx, long id) {
		return getImageUri(ctx, THUMBNAIL_INFIX, id);
	}

	/**
	 * Returns the URI of the cached background image.
	 * 
	 * @param ctx
	 * @return The Uri
	 */
	public static Uri getPictureUri(Context ctx, long id) {
		return getImageUri(ctx, PICTURE_INFIX, id);
	}

	/**
	 * Helper method to retrieve the Uri for a certain image.
	 * 
	 * @param ctx
	 * @param type
	 * @param id
	 * @return The Uri
	 */
	private static Uri getImageUri(Context ctx, String type, long id) {
		// Get pictures directory and create it if necessary
		File cacheDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// The directory is created on every path lookup, including loads and deletes.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// Create file
		File imageFile = new File(cacheDir, Long.toString(id) + type + SUFFIX);
		return Uri.fromFile(imageFile);
	}

	/**
	 * Deletes both the cached picture and cached thumbnail.
	 * 
	 * @param ctx
	 * @param id
	 */
	public static void deleteImages(Context ctx, long id) {
		deleteImage(ctx, getThumbnailUri(ctx, id));
		deleteImage(ctx, getPictureUri(ctx, id));
	}

	/**
	 * @param ctx
	 * @param imageUri
	 */
	public static void deleteImage(Context ctx, Uri imageUri) {
		Log.i(TAG, "Deleting: " + imageUri.getPath());

		File file = new File(imageUri.getPath());
		// The result is ignored, so deleting a file that does not exist is not an error.
		file.delete();
	}
}
