/*
 * Opens the SQLite file "weather.db" at version 1. Both createDataBase and openDataBase just call
 * getWritableDatabase, which runs onCreate on first use. onUpgrade does nothing, so raising
 * DB_VERSION would leave the existing table as it is.
 */
package com.ixnevik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Creates the WeatherForecast table that MainDBAdapter reads and writes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "weather.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except the key is TEXT, so coordinates, dates and the "0"/"1" flag are
		// stored as strings.
		db.execSQL("CREATE TABLE WeatherForecast (wId INTEGER PRIMARY KEY AUTOINCREMENT, formattedAddress TEXT, weatherDescription TEXT, latitude TEXT, longitude TEXT, updatedDate TEXT, isCurrentLocation TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Creates the database file and its table on first use.
	 */
	public void createDataBase() throws IOException {
		getWritableDatabase();
	}

	public void openDataBase() {
		getWritableDatabase();
	}
}
