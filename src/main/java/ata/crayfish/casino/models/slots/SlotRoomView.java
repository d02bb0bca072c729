/*
 * Reads a joined room's id, machine id and player count from the server's JSON; only the id and
 * the count are readable from outside.
 */
package ata.crayfish.casino.models.slots;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A slot machine room the user joined, as the server tells it.
 */
public class SlotRoomView {

	private final int id;
	private final int ruleSetId;
	private final int playerCount;

	public SlotRoomView(JSONObject json) throws JSONException {
		id = json.getInt("id");
		ruleSetId = json.getInt("rule_set_id");
		// Only the length of the players array is kept; its entries are not read.
		playerCount = json.getJSONArray("players").length();
	}

	public int getId() {
		return id;
	}

	public int getPlayerCount() {
		return playerCount;
	}

	@Override
	public String toString() {
		return "SlotRoomView[room " + id + ", machine " + ruleSetId + ", " + playerCount + " players]";
	}
}
