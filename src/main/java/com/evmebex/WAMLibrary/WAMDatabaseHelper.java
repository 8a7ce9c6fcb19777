package com.EvmeBex.WAMLibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database behind PlacesProvider and PlacesProviderLite: one table of the places
 * the last search found.
 */
public class WAMDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "places.db";
	private static final int DATABASE_VERSION = 1;

	public WAMDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE places ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT, "
				+ "ref_id TEXT, "
				+ "latitude TEXT, "
				+ "longitude TEXT, "
				+ "displacement INTEGER, "
				+ "rating TEXT, "
				+ "short_address TEXT, "
				+ "types TEXT, "
				+ "localised_types TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table only holds the results of the last search, so it is made anew.
		db.execSQL("DROP TABLE IF EXISTS places");
		onCreate(db);
	}
}
