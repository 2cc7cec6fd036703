package com.elbetor.audir8.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WallsDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "wallstable.db";

	/**
	 * Raising this drops all wall rows; the saved hash stays, so they return only when the server
	 * hash changes.
	 */
	private static final int DATABASE_VERSION = 1;

	public WallsDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {
		WallsTable.onCreate(database);
	}

	// Method is called during an upgrade of the database,
	// e.g. if you increase the database version
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		WallsTable.onUpgrade(database, oldVersion, newVersion);
	}
}
