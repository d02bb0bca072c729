package ata.stubs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service: it hands this install a registration token, kept across starts.
 */
public class PushService {

	private static final String PREFERENCES = "ata.stubs.PushService";

	public static synchronized String getToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, 0);
		String token = preferences.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			preferences.edit().putString("token", token).commit();
		}
		return token;
	}
}
