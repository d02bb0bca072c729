package ata.core.util;

import android.content.Context;

import ata.core.ATAApplication;

import java.io.File;
import java.io.Serializable;

/**
 * The game's static data. A game's tree is kept in the cache as a serialized file named
 * "techtree-" and the app version.
 */
public abstract class AbstractTechTree implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract String getVersion();

	/**
	 * Deletes the cached tree files and the tree's database, so the next start builds them anew.
	 */
	public void removeCachedTechtreeFiles() {
		Context context = ATAApplication.sharedApplication;
		File[] files = context.getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith("techtree-")) {
					file.delete();
				}
			}
		}
		AbstractDbHelper.deleteInternalDatabaseFile(context);
	}
}
