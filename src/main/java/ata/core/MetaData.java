package ata.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's settings, read from the <meta-data> of its manifest's <application>.
 */
public class MetaData {

	private final Bundle data;

	public MetaData(Context context) {
		try {
			data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Numbers in android:value arrive as numbers, so text values are read through valueOf.
	 */
	private String string(String key) {
		return String.valueOf(data.get(key));
	}

	public String serverUrl() {
		return string("ata.core.server_url");
	}

	public int serverPort() {
		return data.getInt("ata.core.server_port");
	}

	public String mediaUrl() {
		return string("ata.core.media_url");
	}

	public String realm() {
		return string("ata.core.realm");
	}

	public boolean useTechTreeDatabase() {
		return data.getBoolean("ata.core.use_techtree_database");
	}

	public String techtreeVersion() {
		return string("ata.core.techtree_version");
	}
}
