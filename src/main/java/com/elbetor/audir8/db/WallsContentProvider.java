/*
 * Exposes one walls table at a single content URI; every method ignores the URI it is given. Query
 * reads the table with the caller's projection, filter and order, insert replaces by key, and
 * delete removes the matching rows. Both writes notify CONTENT_URI, and each query cursor watches
 * that URI, so open list cursors learn of changes. Update changes nothing and returns 0; getType
 * returns null.
 */
package com.elbetor.audir8.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class WallsContentProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.elbetor.audir8.walls/"
			+ WallsTable.TABLE_WALLS);

	private WallsDatabaseHelper database;

	@Override
	public boolean onCreate() {
		database = new WallsDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = database.getReadableDatabase().query(WallsTable.TABLE_WALLS,
				projection, selection, selectionArgs, null, null, sortOrder);
		// The list's cursor requeries when a sync changes the table.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A known ID replaces its row, so a newer catalogue's position wins.
		long id = database.getWritableDatabase().replace(WallsTable.TABLE_WALLS, null, values);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		// SQLiteDatabase.replace returns -1 on failure, so the returned URI then ends in /-1.
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rows = database.getWritableDatabase().delete(WallsTable.TABLE_WALLS, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return rows;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
