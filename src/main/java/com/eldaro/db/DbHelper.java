/*
 * Creates five tables on first run, seeds the sys key table, and remembers the file path for later
 * connections.
 */
package com.eldaro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's local database eldaro.db: initDb creates it when it is missing; openDb opens a new
 * connection that its caller closes.
 */
public class DbHelper {
	private static final String DB_NAME = "eldaro.db";
	/**
	 * dbPath is set by initDb on every call, even when the file exists, so openDb needs initDb to
	 * have run first in this process.
	 */
	private static String dbPath;

	public static void initDb(Context context) {
		dbPath = context.getDatabasePath(DB_NAME).getPath();
		// An existing file is left untouched, so table changes here reach only installs that lack
		// the file.
		if (context.getDatabasePath(DB_NAME).exists()) {
			return;
		}
		SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE city (ID TEXT, NAME TEXT, ISHOST TEXT, DIST TEXT)");
		db.execSQL("CREATE TABLE S_City (CityID TEXT, CityName TEXT)");
		db.execSQL("CREATE TABLE S_District (DistrictID TEXT, DistrictName TEXT, CityID TEXT)");
		db.execSQL("CREATE TABLE sys (ID TEXT, DATA TEXT)");
		db.execSQL("CREATE TABLE mymsg (ID INTEGER PRIMARY KEY AUTOINCREMENT, MOBILE TEXT, RECIEVEDT TEXT, TITLE TEXT, CONTENT TEXT, READED INTEGER)");
		// Seven sys keys are seeded; WIFI_DOWN and MSG_REMIND start at "0".
		String[][] rows = { { "DATAVER", "" }, { "PRICE", "" }, { "CUISINE", "" }, { "AD", "" },
				{ "OPTION", "" }, { "WIFI_DOWN", "0" }, { "MSG_REMIND", "0" } };
		for (String[] row : rows) {
			db.execSQL("INSERT INTO sys (ID, DATA) VALUES (?, ?)", row);
		}
		db.close();
	}

	public static SQLiteDatabase openDb() {
		return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
}
