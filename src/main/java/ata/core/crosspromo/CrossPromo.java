package ata.core.crosspromo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game the server promotes: its logo and banner are paths on the media server, packageName
 * tells whether it is installed.
 */
public class CrossPromo {

    public final int id;
    public final String logo;
    public final String banner;
    public final String title;
    public final String description;
    public final String packageName;

    public CrossPromo(JSONObject json) throws JSONException {
        id = json.getInt("id");
        logo = json.getString("logo");
        banner = json.getString("banner");
        title = json.getString("title");
        description = json.getString("description");
        packageName = json.getString("package_name");
    }
}
