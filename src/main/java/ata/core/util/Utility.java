package ata.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import ata.core.ATAApplication;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utility {

	private static final String[] SUFFIXES = {"", "K", "M", "B", "T"};

	/**
	 * The app's version code, as the manifest gives it.
	 */
	public static int getAppVersion() {
		ATAApplication app = ATAApplication.sharedApplication;
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The device's time in whole seconds, the unit of the server's server_time.
	 */
	public static long getLocalTime() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Groups thousands: 1234567 gives "1,234,567". With abbreviate, values of more than six digits
	 * are shortened as formatDecimal(value, true, 6, 2) does.
	 */
	public static String formatDecimal(long value, boolean abbreviate) {
		return formatDecimal(value, abbreviate, 6, 2);
	}

	/**
	 * Groups thousands. With abbreviate, a value of more than maxDigits digits is divided by 1000
	 * until it fits and gets K, M, B or T, with at most decimals fraction digits: (12345678, true,
	 * 7, 2) gives "12,345.68K" and (1234567, true, 5, 2) gives "1,234.57K". Without abbreviate the
	 * value is shown whole.
	 */
	public static String formatDecimal(long value, boolean abbreviate, int maxDigits, int decimals) {
		double shown = value;
		int suffix = 0;
		if (abbreviate) {
			while (suffix < SUFFIXES.length - 1 && digits(Math.round(shown)) > maxDigits) {
				shown /= 1000;
				suffix++;
			}
		}
		DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
		if (suffix > 0) {
			format.setMaximumFractionDigits(decimals);
		}
		return format.format(shown) + SUFFIXES[suffix];
	}

	private static int digits(long value) {
		return Long.toString(Math.abs(value)).length();
	}

	/**
	 * Whether the package is installed on this device.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
