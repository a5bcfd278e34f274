/*
 * Static helpers shared across the app: a root directory prefix, default SharedPreferences getters
 * and setters, a great-circle distance in miles, user-agent strings, a network check, strict date
 * parsing and hex formatting. rootPath is the only shared state. setRootPath must run before
 * readObjectFromFile, writeObjectToFile or BitmapUtils build file paths from it. Every other
 * method depends only on its arguments and platform services.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import app.checkin.constants.AppInfo;
import app.checkin.constants.WebUrls;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class AppUtils {

	/**
	 * Directory prefix that always ends in a slash once setRootPath has run, and null before that.
	 */
	private static String rootPath;

	public static String removeLastChar(String s) {
		// Null and empty strings come back unchanged; otherwise exactly one trailing char is
		// dropped, e.g. "a,b," gives "a,b".
		return (s != null && s.length() > 0) ? s.substring(0, s.length() - 1) : s;
	}

	public static double distanceMiles(double lat1, double lon1, double lat2, double lon2)
	{
		double theta = lon1 - lon2;
		// Spherical law of cosines: this is the cosine of the central angle between the two
		// points.
		double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
		// Rounding can push the cosine just above 1 for identical or very close points, and acos
		// would then give NaN; clamping yields an angle of 0 and so 0 miles.
		dist = Math.acos(Math.min(dist, 1));
		dist = toDegrees(dist);
		// Each degree of arc is 60 nautical miles, and 1.1515 converts nautical to statute miles,
		// so one degree gives 69.09 miles.
		dist = dist * 60 * 1.1515;
		return (dist);
	}

	private static double toRadians(double deg)
	{
		return (deg * Math.PI / 180.0);
	}

	private static double toDegrees(double rad)
	{
		return (180.0 * rad / Math.PI);
	}

	public static String getRootPath() {
		return rootPath;
	}

	public static String getStringPreference(Context ctx, String key) {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences( ctx );
		// A missing key yields "" rather than null.
		return customSharedPreference.getString( key, "" );
	}

	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	public static String getUserAgent() {
		return "jrqapp" + "/" + WebUrls.APP_VERSION + "/android/" + Build.VERSION.RELEASE + "/" + Build.MODEL;
	}

	public static String appendAgentInfo(String s) {
		return s + "/" + AppInfo.APP_NAME + "/" + WebUrls.APP_VERSION + "/Android/" + Build.VERSION.RELEASE;
	}

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network gives false instead of an exception.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Reads one serialized object from the gzip file written by writeObjectToFile under rootPath.
	 * Any failure, such as a missing file, corrupt data or an unknown class, is printed and yields
	 * null, so callers can't tell a stored null from a failure.
	 */
	public static Object readObjectFromFile(String filename) {
		Object object = null;
		try {
			FileInputStream fileInputStream = new FileInputStream(rootPath + filename);
			BufferedInputStream bufferedInputStream = new BufferedInputStream( fileInputStream, 1024);
			GZIPInputStream gzipInputStream = new GZIPInputStream( bufferedInputStream );
			ObjectInputStream objectInputStream = new ObjectInputStream( gzipInputStream );
			object = objectInputStream.readObject();
			objectInputStream.close();
			gzipInputStream.close();
			bufferedInputStream.close();
			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Serializes obj through gzip into rootPath + filename and replaces any existing file. Returns
	 * true only when every step, including all the closes, succeeded.
	 */
	public static boolean writeObjectToFile(Object obj, String filename) {
		boolean success = false;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(rootPath + filename);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream( fileOutputStream, 1024);
			GZIPOutputStream gzipOutputStream = new GZIPOutputStream( bufferedOutputStream );
			ObjectOutputStream objectOutputStream = new ObjectOutputStream( gzipOutputStream );
			objectOutputStream.writeObject(obj);
			// Closing the object stream first flushes it and makes the gzip stream write its
			// trailer, which readObjectFromFile needs to read the data back.
			objectOutputStream.close();
			gzipOutputStream.close();
			bufferedOutputStream.close();
			fileOutputStream.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	public static void setRootPath(String path) {
		// The slash is added here so callers pass bare names like "data.bin"; a path that already
		// ends in a slash gets a double slash.
		AppUtils.rootPath = path + "/";
	}

	public static void setIntPreference(Context ctx, String key, int value) {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences( ctx );
		SharedPreferences.Editor editor = customSharedPreference.edit( );
		editor.putInt( key, value );
		// commit writes synchronously before returning, and its boolean result is discarded; the
		// two setters below work the same way.
		editor.commit( );
	}

	public static void setStringPreference(Context ctx, String key, String value) {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences( ctx );
		SharedPreferences.Editor editor = customSharedPreference.edit( );
		editor.putString( key, value );
		editor.commit( );
	}

	public static void setBooleanPreference(Context ctx, String key, boolean value) {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences( ctx );
		SharedPreferences.Editor editor = customSharedPreference.edit( );
		editor.putBoolean( key, value );
		editor.commit( );
	}

	public static Date parseDate(String dateString, String dateMask) {
		if (dateString == null || dateString.isEmpty())
			return null;

		if (dateMask == null || dateMask.isEmpty())
			dateMask = "yyyy/MM/dd";

		SimpleDateFormat dateParser = new SimpleDateFormat(dateMask);
		// Strict parsing rejects out-of-range fields such as "2021/02/30" instead of rolling them
		// over. That input, like any text that doesn't match the mask, returns null.
		dateParser.setLenient(false);

		try {
			return dateParser.parse(dateString);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String toHex(byte[] bytes) {
		String  result = "";
		for(int i = 0; i < bytes.length; i++) {
			// "%02x" keeps leading zeros and maps negative bytes to 0..255, so 0x0a gives "0a" and
			// -1 gives "ff"; the output is always two chars per byte.
			result += String.format("%02x", bytes[i]);
		}
		return result;
	}

}
