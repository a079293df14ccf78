package com.fenberen.musicplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * The device's media store (authority "media") as the media scanner leaves it: audio rows with their file paths
 * (content://media/<volume>/audio/media[/id]) in SQLite, one table for the volumes, as Robolectric's own store has
 * (which refuses the file paths a scanner writes).
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri) {
        String t = "audio";
        db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
                + " album TEXT, duration INTEGER, _size INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 1,"
                + " is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER, _display_name TEXT, relative_path TEXT,"
                + " title_key TEXT)");
        return t;
    }

    /** A row's URI ends in its id. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (!TextUtils.isDigitsOnly(last)) {
            return selection;
        }
        return "_id=" + last + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    /** A row given by folder and name (as apps must from Android 10) gets its file's place on the SD card. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey("_data") && values.containsKey("relative_path")) {
            values.put("_data", new File(Environment.getExternalStorageDirectory(),
                    values.getAsString("relative_path") + "/" + values.getAsString("_display_name")).getPath());
        }
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
