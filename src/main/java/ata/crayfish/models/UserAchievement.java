package ata.crayfish.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An achievement the user holds, by its achievement id, and the level reached (0 when none).
 */
public class UserAchievement {

	public final int id;
	public final int level;

	public UserAchievement(JSONObject json) throws JSONException {
		id = json.getInt("id");
		level = json.optInt("level");
	}
}
