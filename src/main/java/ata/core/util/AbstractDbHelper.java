package ata.core.util;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tech tree's database. Its version is the tech tree version that it holds.
 */
public abstract class AbstractDbHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "techtree.db";

	protected AbstractDbHelper(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
	}

	public static boolean internalDatabaseFileExists(Context context) {
		return context.getDatabasePath(DATABASE_NAME).exists();
	}

	public static void deleteInternalDatabaseFile(Context context) {
		context.deleteDatabase(DATABASE_NAME);
	}

	public int getVersion() {
		return getReadableDatabase().getVersion();
	}
}
