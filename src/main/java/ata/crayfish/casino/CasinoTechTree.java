package ata.crayfish.casino;

import ata.core.util.AbstractTechTree;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The casino's static data.
 */
public class CasinoTechTree extends AbstractTechTree {

	private static final long serialVersionUID = 1L;

	private final String version;

	public CasinoTechTree(JSONObject json) throws JSONException {
		version = json.getString("version");
	}

	@Override
	public String getVersion() {
		return version;
	}
}
