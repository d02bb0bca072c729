/*
 * Turns a purchase answer's user_achievements array into UserAchievement objects in array order;
 * toString lists them compactly for logs.
 */
package ata.crayfish.casino.models;

import ata.crayfish.models.UserAchievement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a machine purchase: the user's achievements it changed.
 */
public class PurchaseMachinePacket {

	public final List<UserAchievement> userAchievements = new ArrayList<UserAchievement>();

	public PurchaseMachinePacket(JSONObject json) throws JSONException {
		// A missing array throws JSONException, so no packet is built.
		JSONArray achievements = json.getJSONArray("user_achievements");
		for (int i = 0; i < achievements.length(); i++) {
			userAchievements.add(new UserAchievement(achievements.getJSONObject(i)));
		}
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("PurchaseMachinePacket[achievements:");
		for (UserAchievement achievement : userAchievements) {
			// Two achievements, id 3 at level 2 and id 5 at level 1, give
			// "PurchaseMachinePacket[achievements: 3@2 5@1]".
			text.append(' ').append(achievement.id).append('@').append(achievement.level);
		}
		return text.append(']').toString();
	}
}
