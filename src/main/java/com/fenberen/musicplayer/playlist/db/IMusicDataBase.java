/*
 * SQLite helper for the playlist database file at version 1. onCreate builds the playlist and
 * playlist-song tables from the CREATE strings in their classes. The table classes open a fresh
 * helper on each call.
 */
package com.fenberen.musicplayer.playlist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class IMusicDataBase extends SQLiteOpenHelper {

	public static final String DATABASE = "New_MusicPlayer.db";
	public static final int VERSION = 1;
	private static final String TAG = "MusicPlayer_Client";

	public IMusicDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public IMusicDataBase(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public IMusicDataBase(Context context) {
		this(context, DATABASE, VERSION);
		Log.e(TAG, "IMusicDataBase()...");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(PlaylistTable.CREATE_PLAYLIST_SQL);
		db.execSQL(PlaylistSongTable.CREATE_PLAYLIST_SQL);
		Log.e(TAG, "MusicPlayer_Client onCreate()...");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "IMusicDataBase onUpgrade()...");
		db.execSQL("DROP TABLE IF EXISTS " + PlaylistTable.TABLE_NAME);
		onCreate(db);
	}
	
	/**
	 * Renames a column of the playlist table only. Any SQL error, for example from a missing
	 * column, is printed and swallowed.
	 */
	public void updateColumn(SQLiteDatabase db, String oldColumn,
			String newColumn, String typeColumn){
		
		try {
			String updateSql = "ALTER TABLE " + PlaylistTable.TABLE_NAME + " RENAME COLUMN " + oldColumn
					+ " TO " + newColumn;
			db.execSQL(updateSql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
