/*
 * Serves the single "places" table of the WAMDatabaseHelper database under one content URI, with
 * query, single insert, transactional bulk insert and delete. getType returns null and update
 * returns 0. Each operation first matches the URI against the one registered path; an unmatched
 * URI gives a null cursor, a null insert result or a zero count. Writes call notifyChange on the
 * request URI, and query cursors watch that URI, so open cursors learn of inserts and deletes.
 * onCreate builds the helper, and the other methods rely on it existing.
 */
package com.EvmeBex.WAMLibrary.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.EvmeBex.WAMLibrary.WAMDatabaseHelper;

public class PlacesProvider extends ContentProvider {
	
	private static String AUTHORITY = "com.EvmeBex.WorldAroundMe.providers.PlacesProvider";
	public static Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/places");
	
	private static final UriMatcher URI_MATCHER;
	
	static final int PLACES_CODE = 1;
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		// Only "places" with no id suffix matches, so a URI such as places/5 returns
		// UriMatcher.NO_MATCH here.
		URI_MATCHER.addURI(AUTHORITY, "places", PLACES_CODE);
	}
	
	SQLiteDatabase database;
	WAMDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new WAMDatabaseHelper(getContext());
		return true;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Stays null when the URI does not match.
		Cursor cursor = null;
		switch (URI_MATCHER.match(uri)) {
		case PLACES_CODE:
			database = dbHelper.getReadableDatabase();
			cursor = database.query(
					"places",
					projection, 
					selection, 
					selectionArgs,
					null, 
					null, 
					sortOrder);
			// Lets a later notifyChange from insert, bulkInsert or delete on the same URI reach
			// this cursor's observers.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			break;
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The database is opened before matching, even for an unmatched URI.
		database = dbHelper.getWritableDatabase();
		// SQLiteDatabase.insert also returns -1 on failure, so a failed insert and an unmatched
		// URI both return null without notifying.
		long rowId = -1;
		switch(URI_MATCHER.match(uri)) {
		case PLACES_CODE:
			rowId = database.insert("places", null, values);
		}
		if (rowId == -1)
			return null;
		getContext().getContentResolver().notifyChange(uri, null);
		// A new row id of 5 gives the request URI with "/5" appended.
		return ContentUris.withAppendedId(uri, rowId);
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int rowsInserted = 0;

		switch (URI_MATCHER.match(uri)) {
		case PLACES_CODE:
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Rows are committed together; any exception skips setTransactionSuccessful, so
			// endTransaction rolls every row back and the exception reaches the caller.
			db.beginTransaction();

			try {
				for (ContentValues value : values) {
					if (db.insertOrThrow("places", null, value) > 0) {
						rowsInserted++;
					} else {
						throw new SQLException("Failed to insert row into "
								+ uri);
					}
				}
				db.setTransactionSuccessful();
				getContext().getContentResolver().notifyChange(uri, null);
				// Replaces the running count with the array length; the two match because any
				// failed row has already thrown.
				rowsInserted = values.length;
			} finally {
				db.endTransaction();
			}

			break;
		}

		return rowsInserted;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		database = dbHelper.getWritableDatabase();
		int rowsDeleted = 0;
		switch (URI_MATCHER.match(uri)) {
		case PLACES_CODE:
			rowsDeleted = database.delete(
				"places",
				selection, 
				selectionArgs);
			break;
		}
		// Observers are notified only when at least one row was removed.
		if(rowsDeleted > 0) 
			getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
