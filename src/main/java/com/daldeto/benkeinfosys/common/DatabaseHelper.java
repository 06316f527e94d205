/*
 * Keeps one SQLiteOpenHelper per application context and creates the single-column booklist table
 * the first time the database file is opened; callers get it through getInstance and open
 * databases from it.
 */
package com.daldeto.benkeinfosys.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database; its table booklist holds the news keywords the user subscribes to.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "benkeinfosys.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper instance;
	private final Context appContext;

	private DatabaseHelper(Context appContext) {
		super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
		this.appContext = appContext;
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Keyed on the application context, so Activities passing themselves share one helper; a
		// new one is built only when the application context differs.
		if (instance == null || instance.appContext != appContext) {
			instance = new DatabaseHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		db.execSQL("CREATE TABLE booklist(name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
