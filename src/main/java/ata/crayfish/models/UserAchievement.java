package ata.crayfish.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An achievement the user holds, by its achievement id.
 */
public class UserAchievement {

	public final int id;

	public UserAchievement(JSONObject json) throws JSONException {
		id = json.getInt("id");
	}
}
