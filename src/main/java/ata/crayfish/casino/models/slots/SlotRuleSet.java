package ata.crayfish.casino.models.slots;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A slot machine from the tech tree: it is unlocked by a level of an achievement set and needs
 * at least the given app version code.
 */
public class SlotRuleSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;
	private final int unlockAchievementId;
	private final int unlockAchievementLevel;
	private final int requiredAndroidVersion;

	public SlotRuleSet(JSONObject json) throws JSONException {
		id = json.getInt("id");
		name = json.getString("name");
		unlockAchievementId = json.getInt("unlock_achievement_id");
		unlockAchievementLevel = json.getInt("unlock_achievement_level");
		requiredAndroidVersion = json.getInt("required_android_version");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getUnlockAchievementId() {
		return unlockAchievementId;
	}

	public int getUnlockAchievementLevel() {
		return unlockAchievementLevel;
	}

	public int getRequiredAndroidVersion() {
		return requiredAndroidVersion;
	}
}
