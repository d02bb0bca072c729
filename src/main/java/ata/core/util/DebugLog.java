package ata.core.util;

import android.util.Log;

/**
 * Debug logging, written only while the "Squid_DebugLog" tag is loggable at DEBUG
 * (adb shell setprop log.tag.Squid_DebugLog DEBUG). wtf is always written.
 */
public class DebugLog {

	private static final String TAG = "Squid_DebugLog";

	private static boolean enabled() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void v(String tag, String message) {
		if (enabled()) {
			Log.v(tag, message);
		}
	}

	public static void d(String tag, String message) {
		if (enabled()) {
			Log.d(tag, message);
		}
	}

	public static void e(String message) {
		e(TAG, message);
	}

	public static void e(String tag, String message) {
		if (enabled()) {
			Log.e(tag, message);
		}
	}

	public static void e(String tag, String message, Throwable error) {
		if (enabled()) {
			Log.e(tag, message, error);
		}
	}

	public static void wtf(String tag, String message) {
		Log.wtf(tag, message);
	}
}
