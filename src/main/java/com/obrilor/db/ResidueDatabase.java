/*
 * Keeps a single-column SQLite table of package names under "whitelist.db". It offers insert,
 * delete, a lookup and a full read, and isWhitelisted and deletePackage are plain aliases of
 * contains and remove. Every call opens the database through the helper's getReadableDatabase or
 * getWritableDatabase.
 */
package com.obrilor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * The white list of trusted packages, kept in SQLite. The security check skips them, the white
 * list screen marks them, and an uninstalled package is dropped from it.
 */
public final class ResidueDatabase extends SQLiteOpenHelper {

	public ResidueDatabase(final Context context) {
		// Schema version 1 is passed with no cursor factory.
		super(context, "whitelist.db", null, 1);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		// The primary key on package makes each name appear at most once.
		db.execSQL("CREATE TABLE IF NOT EXISTS whitelist (package TEXT PRIMARY KEY)");
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	public final boolean contains(final String packageName) {
		// The name is bound as a parameter rather than pasted into the SQL.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM whitelist WHERE package=?", new String[] {packageName});
		try {
			// True when at least one row matched; the cursor is closed on every path by the
			// finally block.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public final boolean isWhitelisted(final String packageName) {
		return contains(packageName);
	}

	public final void add(final String packageName) {
		ContentValues values = new ContentValues(1);
		values.put("package", packageName);
		// With the primary key and CONFLICT_IGNORE, adding a name that is already present leaves
		// one row and raises no error.
		getWritableDatabase().insertWithOnConflict("whitelist", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public final void remove(final String packageName) {
		// Deleting a name that is not stored changes no rows and raises no error.
		getWritableDatabase().delete("whitelist", "package=?", new String[] {packageName});
	}

	public final void deletePackage(final String packageName) {
		remove(packageName);
	}

	/**
	 * A new, modifiable set on each call.
	 */
	public final Set<String> getWhiteList() {
		// Reads every row into a new HashSet, so an empty table gives an empty set, not null.
		Set<String> packages = new HashSet<String>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT package FROM whitelist", null);
		try {
			while (cursor.moveToNext()) {
				packages.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return packages;
	}
}
