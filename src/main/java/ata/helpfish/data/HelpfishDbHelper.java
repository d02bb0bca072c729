package ata.helpfish.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the support tickets and their messages, with the tables of HelpfishDataContract.
 */
class HelpfishDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "helpfish.db";
	private static final int DATABASE_VERSION = 1;

	HelpfishDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(HelpfishDataContract.TicketEntry.SQL_CREATE);
		db.execSQL(HelpfishDataContract.MessageEntry.SQL_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only version so far.
	}
}
