package ata.stubs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the push service: it hands this install a registration token, kept across starts,
 * and delivers a message pushed to that token as the broadcast RECEIVE.
 */
public class PushService {

	/** The broadcast a pushed message arrives as; the message's fields are its string extras. */
	public static final String RECEIVE = "ata.stubs.push.RECEIVE";

	private static final String PREFERENCES = "ata.stubs.PushService";

	/** The installs in this process by token, as they asked for one. */
	private static final Map<String, Context> installs = new HashMap<String, Context>();

	public static synchronized String getToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, 0);
		String token = preferences.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			preferences.edit().putString("token", token).commit();
		}
		installs.put(token, context.getApplicationContext());
		return token;
	}

	/**
	 * Delivers the message to the install holding the token, on its main thread as the system
	 * would. Returns false when no install here holds the token.
	 */
	public static synchronized boolean push(String token, Map<String, String> message) {
		final Context context = installs.get(token);
		if (context == null) {
			return false;
		}
		final Intent intent = new Intent(RECEIVE).setPackage(context.getPackageName());
		for (Map.Entry<String, String> field : message.entrySet()) {
			intent.putExtra(field.getKey(), field.getValue());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		});
		return true;
	}
}
