/*
 * Static data access for the list of playlists; each row holds a title, an optional picture and a
 * stored song count. Methods follow the same pattern as the song table. Context methods open and
 * close their own database, SQLiteDatabase methods close the handle they are given, and failures
 * are printed and reported as -1, 0 or an empty list.
 */
package com.fenberen.musicplayer.playlist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenberen.musicplayer.model.PlaylistInfo;

import java.util.ArrayList;

public class PlaylistTable {

	public static final String TABLE_NAME = "Playlist_Table";
	public static final String ID = "_id";
	public static final String TITLE = "title";
	public static final String PICTURE = "picture";
	public static final String SONGCOUNT = "SONGCOUNT";
	/**
	 * title is NOT NULL. SONGCOUNT defaults to 0 and is a stored number that this class never
	 * derives from the song table.
	 */
	public static final String CREATE_PLAYLIST_SQL =

	 "create table if not exists "
			+ TABLE_NAME
			+ "(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT"
			+ "," + TITLE + " TEXT NOT NULL" + "," + PICTURE + " TEXT" + ","
			+ SONGCOUNT + " INTEGER DEFAULT 0" + ")";

	public static long insert(SQLiteDatabase db, ContentValues cv) {
		long row = -1;
		try {
			row = db.insertOrThrow(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return row;
	}

	public static long insert(Context context, String title, String picture,
			int songCount) {
		long row = -1;

		ContentValues cv = new ContentValues();
		SQLiteDatabase db = new IMusicDataBase(context).getWritableDatabase();
		try {
			cv.put(TITLE, title);
			cv.put(PICTURE, picture);
			cv.put(SONGCOUNT, songCount);
			row = db.insertOrThrow(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return row;
	}

	/**
	 * The query's "songCount" matches the SONGCOUNT column because SQLite column names are
	 * case-insensitive. Rows are walked from last to first. Each PlaylistInfo takes _id as its
	 * album id, title as its name and picture as its image. Its description is the count followed
	 * by "首歌曲", so 3 becomes "3首歌曲".
	 */
	public static ArrayList<PlaylistInfo> queryDBAll(Context context) {
		String queryWords = "SELECT _id,title,picture,songCount FROM "
				+ TABLE_NAME;
		SQLiteDatabase db = new IMusicDataBase(context).getWritableDatabase();
		ArrayList<PlaylistInfo> diyCRs = new ArrayList<PlaylistInfo>();
		try {
			Cursor c = db.rawQuery(queryWords, null);
			if (c != null) {
				c.moveToLast();
				int rows = c.getCount();
				for (int i = 0; i < rows; i++) {
					PlaylistInfo diyCR = new PlaylistInfo();
					diyCR.setAlbumId(c.getInt(0));
					diyCR.setAlbumName(c.getString(1));
					diyCR.setImage(c.getString(2));
					diyCR.setDescription(c.getInt(3) + "首歌曲");
					diyCRs.add(diyCR);
					c.moveToPrevious();
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return diyCRs;
	}

	public static int queryCountAll(Context context) {
		String queryWords = "SELECT _id FROM " + TABLE_NAME;
		SQLiteDatabase db = new IMusicDataBase(context).getWritableDatabase();
		int num = 0;
		Cursor c = null;
		try {
			c = db.rawQuery(queryWords, null);
			num = c.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return num;
	}

	public static void update(SQLiteDatabase db, ContentValues cv,
			String whereClause, String[] whereArgs) {
		try {
			db.update(TABLE_NAME, cv, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Returns the number of deleted rows, or 0 if the delete throws; the given database is closed
	 * either way.
	 */
	public static int delete(SQLiteDatabase db, String whereClause,
			String[] whereArgs) {
		int hasChangedLines = 0 ;
		try {
			hasChangedLines = db.delete(TABLE_NAME, whereClause, whereArgs);
			Log.i("123", hasChangedLines + "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return hasChangedLines;
	}
}
