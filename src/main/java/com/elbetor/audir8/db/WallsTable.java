/*
 * Names the walls table and its columns, and creates or rebuilds the table when the database
 * helper asks. An upgrade drops the table and creates it again, so any version change discards all
 * stored walls.
 */
package com.elbetor.audir8.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class WallsTable {
	public static final String TABLE_WALLS = "walls";
	/**
	 * CursorAdapter needs a column named _id, and the adapter reads wall ids from this column.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_POSITION = "position";
	public static final String COLUMN_DATE = "date";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_WALLS
			+ "(" + COLUMN_ID + " integer primary key, " + COLUMN_TITLE
			+ " text not null, " + COLUMN_POSITION + " integer," + COLUMN_DATE
			+ " integer" + ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(WallsTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_WALLS);
		onCreate(database);
	}
}
