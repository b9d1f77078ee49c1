/*
 * Static helpers with no shared state: network and external storage checks, a storage root that
 * falls back to internal files, a streamed file MD5 turned into upper-case hex by toHex,
 * dp-to-pixel conversion, calendar-day differences, and the app's version code. Read, parse and
 * lookup failures become fallback values ("" or 0) instead of exceptions.
 */
package itl.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 网络、存储、文件校验与换算的工具方法
 */
public class ActivityUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// False both when no network is active and when one exists but is not yet connected.
		return info != null && info.isConnected();
	}

	public static boolean isSDCardEabled() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as not available.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD 卡可用时为外部存储，否则为应用的 files 目录 */
	public static String getStoragePath(Context context) {
		if (isSDCardEabled()) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		// With no external storage, files go to the app's private internal directory.
		return context.getFilesDir().getPath();
	}

	/** 文件的 MD5（十六进制），读不到文件时为空串 */
	public static String md5sum(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			// The file is read in 8 KB chunks, so a large file is hashed without loading it all
			// into memory.
			while ((n = in.read(buffer)) != -1) {
				md.update(buffer, 0, n);
			}
			return toHex(md.digest());
		} catch (IOException e) {
			return "";
		} catch (NoSuchAlgorithmException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					// A failure while closing is ignored; the result has already been decided by
					// then.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The mask turns the signed byte into an int from 0 to 255, so byte -1 becomes 255 and
			// prints as FF; %02X pads each byte to two upper-case digits.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** dp 换算为像素 */
	public static float getPX(Context context, int dp) {
		// Example: 48 dp at density 1.5 gives 72.0 pixels.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/** 两个时间之间相隔的日历天数，例如 23:00 与次日 1:00 相隔 1 天 */
	public static long dateDiff(String from, String to, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			// Both times are first moved to the start of their day, so the time of day does not
			// matter: 10:00 on one day to 09:00 three days later gives 3, not 2. If "to" is
			// earlier than "from", the result is negative.
			return (startOfDay(sdf, to) - startOfDay(sdf, from)) / (24L * 60 * 60 * 1000);
		} catch (ParseException e) {
			// An unparseable value in either argument gives 0, the same result as two times on the
			// same day.
			return 0;
		}
	}

	private static long startOfDay(SimpleDateFormat sdf, String time) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sdf.parse(time));
		int year = calendar.get(Calendar.YEAR);
		int day = calendar.get(Calendar.DAY_OF_YEAR);
		// clear wipes every field, so rebuilding from just the year and the day of year gives
		// local midnight of that date.
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_YEAR, day);
		// 以 UTC 计，夏令时不改变天数
		return calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
	}

	/** 本应用的 versionCode */
	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// Only reached if the package manager does not know this app's own package; an empty
			// string is returned then.
			return "";
		}
	}
}
