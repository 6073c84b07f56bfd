/*
 * Creates and migrates the SQLite database that holds the Content, Time and Auth tables. onCreate
 * builds the current schema, and onUpgrade brings older versions up to it step by step.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class WelmelixDatabaseHelper extends SQLiteOpenHelper {
	private final static String logTag = "welmelix_database";
	
	public WelmelixDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) throws SQLiteException {
		db.execSQL("CREATE TABLE IF NOT EXISTS Content (contentIndex INTEGER PRIMARY KEY AUTOINCREMENT, keySetId TEXT NOT NULL, cid TEXT NOT NULL, playbackDuration TEXT NOT NULL, licenseDuration TEXT NOT NULL, registeredDate Date NOT NULL, siteId TEXT NOT NULL);");
		db.execSQL("CREATE TABLE IF NOT EXISTS Time (owner TEXT NOT NULL, tickTime TEXT NOT NULL, tickCount INTEGER NOT NULL );");
		db.execSQL("CREATE TABLE IF NOT EXISTS Auth (siteId TEXT, sdkCode TEXT );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(logTag, "onUpgrade.");
		// Each version step is applied in turn, so a database at version 1 gets both the column
		// and the Auth table.
		if(oldVersion < 2) {
			// SQLite needs a non-null default when adding a NOT NULL column, so existing rows
			// receive ''.
			db.execSQL("ALTER TABLE Content ADD siteId TEXT NOT NULL DEFAULT '';");
		}
		
		if(oldVersion < 3) {
			db.execSQL("CREATE TABLE IF NOT EXISTS Auth (siteId TEXT, sdkCode TEXT );");
		}
	}
}
