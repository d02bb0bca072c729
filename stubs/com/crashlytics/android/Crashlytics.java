package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash reporting service: keys and caught exceptions go to the device log.
 */
public class Crashlytics {

	private static final String TAG = "Crashlytics";

	public static void setString(String key, String value) {
		Log.i(TAG, key + " = " + value);
	}

	public static void logException(Throwable error) {
		Log.w(TAG, "caught", error);
	}
}
