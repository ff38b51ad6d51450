/*
 * Creates and opens the SQLite file that holds stored log messages, with one table laid out by
 * LogSchema. Version changes in either direction are ignored and the existing table is kept.
 */
package com.zenlevel.lib.debug;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDatabaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "Log.db";
	public static final int DATABASE_VERSION = 1;

	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";
	/**
	 * Builds "CREATE TABLE log (_id INTEGER PRIMARY KEY,timestamp INTEGER,level TEXT,message TEXT
	 * )"; the _id key is SQLite's rowid, which the uploader sorts by.
	 */
	private static final String SQL_CREATE_LOG_TABLE =
			"CREATE TABLE " + LogSchema.LogTable.TABLE_NAME + " (" +
					LogSchema.LogTable._ID + " INTEGER PRIMARY KEY," +
					LogSchema.LogTable.COLUMN_NAME_TIMESTAMP + INTEGER_TYPE + COMMA_SEP +
					LogSchema.LogTable.COLUMN_NAME_LEVEL + TEXT_TYPE + COMMA_SEP +
					LogSchema.LogTable.COLUMN_NAME_MESSAGE + TEXT_TYPE + " )";
	private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + LogSchema.LogTable.TABLE_NAME;

	public LogDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the file does not exist yet, so the table is made once.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_LOG_TABLE);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Don't try to upgrade the db.
	}

	/**
	 * Overriding this stops SQLiteOpenHelper's default of throwing when the stored version is
	 * higher.
	 */
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Don't try to downgrade the db.
	}
}
