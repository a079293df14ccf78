/*
 * Static data access for songs stored inside playlists, keyed by playlist_id. Each Context method
 * opens its own writable database through IMusicDataBase and closes it in finally. Each
 * SQLiteDatabase method closes the handle the caller passes, so that handle cannot be reused
 * afterwards. Errors are printed and turned into -1, 0 or an empty list rather than thrown.
 */
package com.fenberen.musicplayer.playlist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telmerex.imusic.model.PlayModel;

import java.util.ArrayList;

public class PlaylistSongTable {

	public static final String TABLE_NAME = "PlaylistSong_Table";
	public static final String ID = "_id";
	public static final String SONG = "song";
	public static final String SINGER = "singer";
	public static final String URL = "url";
	public static final String PLAYLISTID = "playlist_id";
	/**
	 * song and url are NOT NULL, so an insert missing either one fails and the insert methods
	 * return -1. playlist_id defaults to 0.
	 */
	public static final String CREATE_PLAYLIST_SQL =

	 "create table if not exists "
			+ TABLE_NAME
			+ "(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT"
			+ "," + SONG + " TEXT NOT NULL" + "," + SINGER + " TEXT" + ","
			+ URL + " TEXT NOT NULL" + "," + PLAYLISTID + " INTEGER DEFAULT 0"
			+ ")";

	/**
	 * Returns the new row id, or -1 on failure; the passed database is closed either way.
	 */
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

	public static long insert(Context context, String song, String singer,
			String url, int playlist_id) {
		long row = -1;

		ContentValues cv = new ContentValues();
		SQLiteDatabase db = new IMusicDataBase(context).getWritableDatabase();
		try {
			cv.put(SONG, song);
			cv.put(SINGER, singer);
			cv.put(URL, url);
			cv.put(PLAYLISTID, playlist_id);
			row = db.insertOrThrow(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return row;
	}

	public static ArrayList<PlayModel> queryDBAll(Context context,
			int playlist_id) {
		String queryWords = "SELECT song,singer,url,_id FROM " + TABLE_NAME
				+ " where " + PLAYLISTID + "=" + playlist_id;
		SQLiteDatabase db = new IMusicDataBase(context).getWritableDatabase();
		ArrayList<PlayModel> diyCRs = new ArrayList<PlayModel>();
		try {
			Cursor c = db.rawQuery(queryWords, null);
			if (c != null) {
				c.moveToLast();
				int rows = c.getCount();
				for (int i = 0; i < rows; i++) {
					PlayModel pm = new PlayModel();
					pm.musicName = c.getString(0);
					pm.songerName = c.getString(1);
					pm.musicUrl = c.getString(2);
					pm.musicType = 1;
					pm.resID = c.getLong(3);
					diyCRs.add(pm);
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
	 * The number of deleted rows is only logged, because this method returns nothing.
	 */
	public static void delete(SQLiteDatabase db, String whereClause,
			String[] whereArgs) {
		try {
			int hasChangedLines = db.delete(TABLE_NAME, whereClause, whereArgs);
			Log.i("123", hasChangedLines + "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	/**
	 * Counts the rows of one playlist by fetching their ids; the result is 0 if the query throws.
	 */
	public static int querySongCount(Context context,int playlist_id) {
		String queryWords = "SELECT _id FROM " + TABLE_NAME + " where "
				+ PLAYLISTID + "=" + playlist_id;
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
	
	/**
	 * The url is bound as a query argument. The result is the number of matching rows, so 0 means
	 * the url is not yet in that playlist and a value above 1 means it appears more than once.
	 */
	public static int queryIsExistPlaylist(Context context,int playlist_id,String url){
		String queryWords = "SELECT _id FROM " + TABLE_NAME + " where "
				+ PLAYLISTID + "=" + playlist_id + " and " + URL + "=?";
		SQLiteDatabase db = new IMusicDataBase(context).getWritableDatabase();
		int num = 0;
		Cursor c = null;
		try {
			c = db.rawQuery(queryWords, new String[] { url });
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
}
