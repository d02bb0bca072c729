/*
 * Parses the tech tree JSON once in the constructor into a version string, achievement sets keyed
 * by id and slot rule sets in array order; the getters only read these.
 */
package ata.crayfish.casino;

import ata.core.util.AbstractTechTree;
import ata.crayfish.casino.models.AchievementSet;
import ata.crayfish.casino.models.slots.SlotRuleSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The casino's static data: its achievement sets and its slot machines.
 */
public class CasinoTechTree extends AbstractTechTree {

	private static final long serialVersionUID = 1L;

	private final String version;
	private final HashMap<Integer, AchievementSet> achievementSets = new HashMap<Integer, AchievementSet>();
	private final ArrayList<SlotRuleSet> slotRuleSets = new ArrayList<SlotRuleSet>();

	public CasinoTechTree(JSONObject json) throws JSONException {
		// A missing key throws JSONException, so no tree is built from partial data.
		version = json.getString("version");
		JSONArray sets = json.getJSONArray("achievement_sets");
		for (int i = 0; i < sets.length(); i++) {
			AchievementSet set = new AchievementSet(sets.getJSONObject(i));
			// Sets sharing an id overwrite each other, so the last one in the array wins.
			achievementSets.put(set.id, set);
		}
		JSONArray machines = json.getJSONArray("slot_rule_sets");
		for (int i = 0; i < machines.length(); i++) {
			slotRuleSets.add(new SlotRuleSet(machines.getJSONObject(i)));
		}
	}

	@Override
	public String getVersion() {
		return version;
	}

	public AchievementSet getAchievementSet(int id) {
		// Returns null for an id the tree does not hold.
		return achievementSets.get(id);
	}

	/** The slot machines, in the tech tree's order. */
	public List<SlotRuleSet> getSlotRuleSets() {
		// Hands out the tree's own list rather than a copy, so callers share it.
		return slotRuleSets;
	}
}
