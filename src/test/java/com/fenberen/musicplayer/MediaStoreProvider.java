package com.fenberen.musicplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The device's media store (authority "media"), which Robolectric does not have: the audio rows of each volume
 * (content://media/external/audio/media[/id]) in SQLite, as the media scanner leaves them.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri) {
        String t = uri.getPathSegments().get(0) + "_audio";
        db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
                + " album TEXT, duration INTEGER, _size INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 1,"
                + " is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER)");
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

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
