/*
 * Owns the SQLite database of queued statistic rows: one table created at version 1, plus a row
 * count the service uses to decide when to upload.
 */
package com.obrilor.statistic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

final class StatisticDbHelper extends SQLiteOpenHelper {

	public StatisticDbHelper(final Context context) {
		super(context, "statistic.db", null, 1);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		// _date is the primary key, so two rows inserted in the same millisecond conflict and the
		// second insert fails.
		db.execSQL("CREATE TABLE IF NOT EXISTS statistics (_date INTEGER PRIMARY KEY,service TEXT,func TEXT,_data TEXT)");
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	public final int countRecords() {
		SQLiteStatement statement = getWritableDatabase().compileStatement("SELECT COUNT(*) FROM statistics");
		try {
			return (int) statement.simpleQueryForLong();
		} finally {
			statement.close();
		}
	}
}
