package ata.crayfish.models;

import ata.crayfish.casino.interfaces.WheelGameChoice;
import ata.crayfish.casino.interfaces.slots.BonusGameData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One segment's choice of a wheel bonus game, as the server sends it:
 * {"choice_id": 3, "win_amount": 500, "specials": [{"type": 4}]}. Specials may be left out.
 */
public class WheelChoice implements WheelGameChoice {
    private final int choiceId;
    private final long winAmount;
    private final List<Special> specials = new ArrayList<Special>();

    public WheelChoice(JSONObject json) throws JSONException {
        choiceId = json.getInt("choice_id");
        winAmount = json.optLong("win_amount");
        JSONArray array = json.optJSONArray("specials");
        for (int i = 0; array != null && i < array.length(); i++) {
            specials.add(new Special(array.getJSONObject(i)));
        }
    }

    @Override
    public int getChoiceId() {
        return choiceId;
    }

    @Override
    public List<Special> getSpecials() {
        return specials;
    }

    @Override
    public long getWinAmount() {
        return winAmount;
    }

    /**
     * A special on a choice: {"type": 4} is a bomb, other types are prizes the scene shows.
     */
    public static class Special implements BonusGameData.BonusGameChoiceSpecial {
        private final int type;

        public Special(JSONObject json) throws JSONException {
            type = json.getInt("type");
        }

        @Override
        public int getType() {
            return type;
        }
    }
}
