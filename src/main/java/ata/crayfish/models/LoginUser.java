/*
 * Reads the user's id, chip balance and achievements from JSON; a missing id, bank_account, points
 * or achievements key throws JSONException.
 */
package ata.crayfish.models;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, from the login packet's "user".
 */
public class LoginUser {

	public static class BankAccount {
		/**
		 * Chip balance; showOutOfChipsDialog subtracts it from bet plus price.
		 */
		public long points;
	}

	public final int id;
	public final BankAccount bankAccount = new BankAccount();
	/** The user's achievements by achievement id. */
	public final Map<Integer, UserAchievement> userAchievements = new HashMap<Integer, UserAchievement>();

	public LoginUser(JSONObject json) throws JSONException {
		id = json.getInt("id");
		bankAccount.points = json.getJSONObject("bank_account").getLong("points");
		JSONArray achievements = json.getJSONArray("achievements");
		for (int i = 0; i < achievements.length(); i++) {
			UserAchievement achievement = new UserAchievement(achievements.getJSONObject(i));
			// Keyed by achievement id, so a repeated id keeps the later entry; an empty array
			// leaves the map empty.
			userAchievements.put(achievement.id, achievement);
		}
	}
}
