/*
 * Ignores the URI of every call and works on one keymap table in an in-memory SQLite database made
 * in onCreate, so stored mappings last only while this provider object lives.
 */
package com.android.hdms.keymap;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's key-map store behind Constant.KEYMAP_CONTENT_URI: one table of
 * mappings in an in-memory database. A try or test registers it, as the device's system does.
 */
public class KeyMapProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE keymap (_id INTEGER PRIMARY KEY AUTOINCREMENT, keycode INTEGER, map_keycode INTEGER,"
                + " activity TEXT, ac_extra TEXT, broadcast_down TEXT, bc_extra_down TEXT, broadcast_up TEXT,"
                + " bc_extra_up TEXT, type INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("keymap", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("keymap", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("keymap", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("keymap", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
