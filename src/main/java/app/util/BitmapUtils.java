/*
 * Loads and scales bitmaps either from app assets or from files under AppUtils' root path. Assets
 * come from a "3x/" or "2x/" folder chosen by screen density. Most methods scale against a
 * reference canvas of 1242x2208 on extra-extra-high density screens and 750x1334 otherwise, using
 * the larger or smaller of the width and height ratios depending on the fit flag. The static
 * displayMetrics must be set with setDisplayMetrics before any method that reads it; only
 * loadAssetFitMetrics and scaleToHeight take metrics as arguments. A failed asset read returns a
 * 1x1 bitmap.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Screen metrics read by the scaling methods; null until setDisplayMetrics is called.
	 */
	public static DisplayMetrics displayMetrics;

	/**
	 * Deletes every file in the root path's "collection" and "present" folders that BitmapFactory
	 * cannot decode, and skips a missing folder because its listing is null. Each file is fully
	 * decoded, so the cost grows with image size. RGB_565 uses half the memory per pixel of the
	 * default ARGB_8888.
	 */
	public static void pruneInvalidImages(Context ctx) {
		try {
			File collectionDir = new File( AppUtils.getRootPath() + "collection" );
			File[] files = collectionDir.listFiles();
			if ( files != null ) {
				for ( File file : files ) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap image = BitmapFactory.decodeFile(file.getPath(), options);
					if ( image == null ) file.delete();
				}
			}
			File presentDir = new File( AppUtils.getRootPath() + "present" );
			files = presentDir.listFiles();
			if ( files != null ) {
				for ( File file : files ) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap image = BitmapFactory.decodeFile(file.getPath(), options);
					if ( image == null ) file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stream one byte at a time to the given path, which is used as given rather than
	 * under the root path; the input stream is left open. Any exception, checked or not, is
	 * rethrown unchanged through rethrowUnchecked.
	 */
	public static void copyStreamToFile(InputStream is, String filename) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filename);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			for (int data; (data = is.read()) != -1; ) {
				bos.write(data);
			}
			bos.close();
			fos.flush();
			fos.close();
		} catch (Exception e) {
			throw rethrowUnchecked(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					throw rethrowUnchecked(e);
				}
			}
		}
	}

	public static boolean fileExists(String filename) {
		return new File( AppUtils.getRootPath() + filename ).exists();
	}

	/**
	 * Returns the size an asset would have after fit scaling: its width when dimension is 0, its
	 * height for any other value. Only the bounds are decoded, not the pixels. fitMethod 0 takes
	 * the larger screen-to-reference ratio, so the image covers the screen; any other value takes
	 * the smaller, so it fits inside. Example: a 1080x2340 screen below xxhdpi gives 1080/750 =
	 * 1.44 and 2340/1334 ≈ 1.754, so a 200 px wide asset becomes 350 with fitMethod 0 (350.8
	 * truncated) and 288 otherwise.
	 */
	public static int getScaledDimension(Context ctx, String filename, int fitMethod, int dimension) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BufferedInputStream bis = null;
		try {
			// A density of DENSITY_XXHIGH or higher reads the "3x/" variant, and anything lower
			// reads "2x/", matching the reference canvas chosen below.
			bis = displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? new BufferedInputStream(ctx.getAssets().open("3x/" + filename), 1024) : new BufferedInputStream(ctx.getAssets().open("2x/" + filename), 1024);
			BitmapFactory.decodeStream(bis, new Rect(0, 0, 0, 0), options);
		} catch (Exception e) {
			// bounds stay unset when the asset can't be read
		} finally {
			try {
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		float scale;
		float width = displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? 1242 : 750;
		float height = displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? 2208 : 1334;
		float hRatio = displayMetrics.widthPixels / width;
		float vRatio = displayMetrics.heightPixels / height;
		scale = (fitMethod == 0) ? ((hRatio > vRatio) ? hRatio : vRatio) : ((hRatio > vRatio) ? vRatio : hRatio);
		return (int) (((dimension == 0) ? options.outWidth : options.outHeight) * scale);
	}

	/**
	 * The scale argument acts as a target width in pixels: dividing it by the decoded width gives
	 * one factor for both dimensions. Example: scale 300 on a 600 px wide asset gives a factor of
	 * 0.5, so the result is 300 px wide and half the original height.
	 */
	public static Bitmap loadScaledAsset(Context ctx, String filename, float scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		BufferedInputStream bis = null;
		Bitmap bitmapOriginal;
		try {
			bis = displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? new BufferedInputStream(ctx.getAssets().open("3x/" + filename), 1024) : new BufferedInputStream(ctx.getAssets().open("2x/" + filename), 1024);
			bitmapOriginal = BitmapFactory.decodeStream(bis, new Rect(0, 0, 0, 0), options);
		} catch (Exception e) {
			e.printStackTrace();
			// Returning a 1x1 bitmap keeps the result non-null when the asset can't be opened or
			// decoded.
			return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		} finally {
			try {
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		float originalWidth = bitmapOriginal.getWidth();
		scale = scale / originalWidth;
		return Bitmap.createScaledBitmap(bitmapOriginal, (int) (options.outWidth * scale), (int) (options.outHeight * scale), true);
	}

	/**
	 * Scales a file under the root path so its width matches the screen width and keeps its aspect
	 * ratio; e.g. a 540x960 image on a 1080 px wide screen becomes 1080x1920. The file must
	 * decode, because the result is used directly.
	 */
	public static Bitmap loadFileToScreenWidth(String filename) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmapOriginal = BitmapFactory.decodeFile(AppUtils.getRootPath() + filename, options);
		float originalWidth = bitmapOriginal.getWidth();
		float scale = displayMetrics.widthPixels / originalWidth;
		return Bitmap.createScaledBitmap(bitmapOriginal, (int) (options.outWidth * scale), (int) (options.outHeight * scale), true);
	}

	/**
	 * Uses the same ratios as getScaledDimension but returns the scaled bitmap itself: fit 0 fills
	 * the screen, and any other value fits inside it.
	 */
	public static Bitmap loadAssetFit(Context ctx, String filename, int fit) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		BufferedInputStream bis = null;
		Bitmap bitmapOriginal;
		try {
			bis = displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? new BufferedInputStream(ctx.getAssets().open("3x/" + filename), 1024) : new BufferedInputStream(ctx.getAssets().open("2x/" + filename), 1024);
			bitmapOriginal = BitmapFactory.decodeStream(bis, new Rect(0, 0, 0, 0), options);
		} catch (Exception e) {
			e.printStackTrace();
			return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		} finally {
			try {
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		float width = displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? 1242 : 750;
		float height = displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? 2208 : 1334;
		float hRatio = displayMetrics.widthPixels / width;
		float vRatio = displayMetrics.heightPixels / height;
		float scale = (fit == 0) ? ((hRatio > vRatio) ? hRatio : vRatio) : ((hRatio > vRatio) ? vRatio : hRatio);
		return Bitmap.createScaledBitmap(bitmapOriginal, (int) (options.outWidth * scale), (int) (options.outHeight * scale), true);
	}

	/**
	 * Same as loadAssetFit, but density and screen size come from customMetrics instead of the
	 * static field. It therefore works before setDisplayMetrics is called, or for a target size
	 * other than the current screen.
	 */
	public static Bitmap loadAssetFitMetrics(Context ctx, String filename, DisplayMetrics customMetrics, int fit) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		BufferedInputStream bis = null;
		Bitmap bitmapOriginal;
		try {
			bis = customMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? new BufferedInputStream(ctx.getAssets().open("3x/" + filename), 1024) : new BufferedInputStream(ctx.getAssets().open("2x/" + filename), 1024);
			bitmapOriginal = BitmapFactory.decodeStream(bis, new Rect(0, 0, 0, 0), options);
		} catch (Exception e) {
			e.printStackTrace();
			return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		} finally {
			try {
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		float width = customMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? 1242 : 750;
		float height = customMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? 2208 : 1334;
		float hRatio = customMetrics.widthPixels / width;
		float vRatio = customMetrics.heightPixels / height;
		float scale = (fit == 0) ? ((hRatio > vRatio) ? hRatio : vRatio) : ((hRatio > vRatio) ? vRatio : hRatio);
		return Bitmap.createScaledBitmap(bitmapOriginal, (int) (options.outWidth * scale), (int) (options.outHeight * scale), true);
	}

	/**
	 * Applies the fit scaling to a file under the root path. A file has no density variants, so
	 * the same image is scaled against whichever reference canvas the density selects; RGB_565
	 * drops any alpha channel.
	 */
	public static Bitmap loadFileFit(Context ctx, String filename, int fit) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmapOriginal = BitmapFactory.decodeFile(AppUtils.getRootPath() + filename, options);
		float width = displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? 1242 : 750;
		float height = displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? 2208 : 1334;
		float hRatio = displayMetrics.widthPixels / width;
		float vRatio = displayMetrics.heightPixels / height;
		float scale = (fit == 0) ? ((hRatio > vRatio) ? hRatio : vRatio) : ((hRatio > vRatio) ? vRatio : hRatio);
		return Bitmap.createScaledBitmap(bitmapOriginal, (int) (options.outWidth * scale), (int) (options.outHeight * scale), true);
	}

	/**
	 * Scales by the height ratio alone, e.g. a 1334 reference height and a 2001 px screen give
	 * 1.5, turning 100x200 into 150x300.
	 */
	public static Bitmap scaleToHeight(Bitmap b, DisplayMetrics metrics) {
		float defaultHeight = metrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH ? 2208 : 1334;
		float vRatio = metrics.heightPixels / defaultHeight;
		return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * vRatio), (int) (b.getHeight() * vRatio), true);
	}

	public static void setDisplayMetrics(DisplayMetrics metrics) {
		displayMetrics = metrics;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Generic casts are erased, so this cast isn't checked at runtime and the original
		// exception is thrown as it is. The RuntimeException return type only lets callers write
		// "throw rethrowUnchecked(e)", so the compiler sees that branch end.
		throw (T) thrown;
	}

}
