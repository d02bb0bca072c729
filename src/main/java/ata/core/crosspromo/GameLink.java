package ata.core.crosspromo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The link the server hands out for a clicked promo.
 */
public class GameLink {

    public final String url;

    public GameLink(JSONObject json) throws JSONException {
        url = json.getString("url");
    }
}
