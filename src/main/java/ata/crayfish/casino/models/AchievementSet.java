package ata.crayfish.casino.models;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ladder of achievement levels from the tech tree. Each level unlocks slot machines at a VIP
 * level, or earlier for a price.
 */
public class AchievementSet implements Serializable {

	private static final long serialVersionUID = 1L;

	public final int id;
	/** By level, counted from 1: levels[0] is level 1. */
	private final int[] unlockSlotLevels;
	private final int[] purchasePrices;

	public AchievementSet(JSONObject json) throws JSONException {
		id = json.getInt("id");
		JSONArray levels = json.getJSONArray("levels");
		unlockSlotLevels = new int[levels.length()];
		purchasePrices = new int[levels.length()];
		for (int i = 0; i < levels.length(); i++) {
			unlockSlotLevels[i] = levels.getJSONObject(i).getInt("unlock_slot_level");
			purchasePrices[i] = levels.getJSONObject(i).getInt("purchase_price");
		}
	}

	/** The VIP level at which the given level of this set unlocks. */
	public int getUnlockSlotLevel(int level) {
		return unlockSlotLevels[level - 1];
	}

	/** What the given level costs before the VIP level unlocks it. */
	public int getPurchasePrice(int level) {
		return purchasePrices[level - 1];
	}
}
