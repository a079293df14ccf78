/*
 * Maps CacheEntity objects to the cache table, one row per cached value with its size, check
 * string, timestamps, use count and deadline. It supplies DBBase with the schema, the column list,
 * and conversion to ContentValues and back from a Cursor. It also supplies the WHERE clause used
 * to find an entity's row: by key when one is set, otherwise by id.
 */
package com.telmerex.imusic.cache.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.imusic.cache.db.DBBase;
import com.telmerex.imusic.cache.db.entity.CacheEntity;

public class CacheDao extends DBBase<CacheEntity> {

	public CacheDao(Context context) {
		super(context);
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// The column names here must match getColumns, entityToContentValues and cursorToEntity,
		// which all refer to them by string.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ getTableName()
				+ "(id integer primary key autoincrement,"
				+ "cacheKey text,cacheValue text,cacheValueSize integer,cacheVerifyCheck text,"
				+ "cacheTime integer,lastUsedTime integer,totalUsedTimes integer,deadline integer"
				+ ");";
		db.execSQL(sql);
	}

	@Override
	public String[] getColumns() {
		return new String[] { "id", "cacheKey", "cacheValue", "cacheValueSize",
				"cacheVerifyCheck", "cacheTime", "lastUsedTime",
				"totalUsedTimes", "deadline" };
	}

	@Override
	public boolean insert(final CacheEntity entity) {
		if (entity.cacheTime == null) {
			entity.cacheTime = System.currentTimeMillis();
		}
		return super.insert(entity);
	}

	@Override
	public ContentValues entityToContentValues(CacheEntity entity) {
		ContentValues values = new ContentValues();
		// A null entity yields null values rather than an empty set.
		if (entity == null) {
			return null;
		} else {
			// The id is written only when positive, so a new entity gets an autoincrement id.
			if (entity.id > 0) {
				values.put("id", entity.id);
			}
			values.put("cacheKey", entity.cacheKey);
			values.put("cacheValue", entity.cacheValue);
			values.put("cacheValueSize", entity.cacheValueSize);
			values.put("cacheVerifyCheck", entity.cacheVerifyCheck);
			values.put("cacheTime", entity.cacheTime);
			values.put("lastUsedTime", entity.lastUsedTime);
			values.put("totalUsedTimes", entity.totalUsedTimes);
			values.put("deadline", entity.deadline);
		}
		return values;
	}

	@Override
	public String entityToSelection(CacheEntity entity) {
		String strSelection = "";
		if (entity == null) {
			Log.d("ModuleDao",
					"convert entity to selection return null,there is a lack of necessary parameters");
			return strSelection;
		} else {

			if (entity.id > 0) {
				strSelection = "id=" + entity.id + " and ";
			}
			// A non-empty key replaces the id clause instead of joining it, so lookup is by key
			// alone; example: id 7 with key k gives cacheKey="k".
			if (!TextUtils.isEmpty(entity.cacheKey)) {
				// double embedded quotes so the key stays a single literal
				strSelection = "cacheKey=\"" + entity.cacheKey.replace("\"", "\"\"") + "\" and ";
			}

			// With no positive id and no key, the clause becomes id=-1, which no row written
			// through this DAO holds, so such lookups match nothing.
			if (TextUtils.isEmpty(strSelection)) {
				strSelection = "id=-1 ";
			}
			// Drops the trailing five-character " and "; example: id 7 without a key gives id=7.
			if (strSelection.endsWith(" and ")) {
				strSelection = strSelection.substring(0,
						strSelection.length() - 5);
			}
		}
		return strSelection;
	}

	@Override
	public CacheEntity cursorToEntity(Cursor cursor, CacheEntity cacheEntity) {
		CacheEntity entity = cacheEntity;
		if (entity == null) {
			entity = new CacheEntity();
		}
		entity.id = cursor.getInt(cursor.getColumnIndex("id"));
		entity.cacheKey = cursor.getString(cursor
				.getColumnIndex("cacheKey"));
		entity.cacheValue = cursor.getString(cursor
				.getColumnIndex("cacheValue"));
		// Nullable columns go through getNullableLong so a stored NULL stays null; cacheTime is
		// read with getLong directly.
		entity.cacheValueSize = getNullableLong(cursor, "cacheValueSize");
		entity.cacheVerifyCheck = cursor.getString(cursor
				.getColumnIndex("cacheVerifyCheck"));
		entity.cacheTime = cursor.getLong(cursor.getColumnIndex("cacheTime"));
		entity.lastUsedTime = getNullableLong(cursor, "lastUsedTime");
		entity.totalUsedTimes = getNullableLong(cursor, "totalUsedTimes");
		entity.deadline = getNullableLong(cursor, "deadline");
		return entity;
	}

	/**
	 * Checks isNull before reading, so a SQL NULL comes back as null instead of being read as a
	 * number.
	 */
	private static Long getNullableLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return cursor.isNull(index) ? null : cursor.getLong(index);
	}

	@Override
	public String getTableName() {
		return "cache";
	}

	@Override
	public int getTableVersion() {
		return 0;
	}
}
