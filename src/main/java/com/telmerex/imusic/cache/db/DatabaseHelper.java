package com.telmerex.imusic.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the cache database for one DAO. initTable creates the DAO's table and rebuilds it when the
 * DAO's table version differs from the one kept in table_version.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private final DBBase<?> dbBase;

	public DatabaseHelper(Context context, String name, DBBase<?> dbBase, CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.dbBase = dbBase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void initTable() {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS table_version(name TEXT PRIMARY KEY, version INTEGER)");
			String[] name = new String[] { dbBase.getTableName() };
			Cursor cursor = db.rawQuery("SELECT version FROM table_version WHERE name=?", name);
			int oldVersion = cursor.moveToFirst() ? cursor.getInt(0) : -1;
			cursor.close();
			if (oldVersion != -1 && oldVersion != dbBase.getTableVersion()) {
				dbBase.deleteTable(db);
			}
			dbBase.createTable(db);
			ContentValues values = new ContentValues();
			values.put("name", name[0]);
			values.put("version", dbBase.getTableVersion());
			db.replace("table_version", null, values);
		} finally {
			db.close();
		}
	}
}
