/*
 * Stand-in for the contacts and call-log providers, which Robolectric lacks: one ContentProvider
 * over an in-memory SQLite database, registered by the host's part for the authorities
 * com.android.contacts and call_log. Insert stores the row in a table for its URI; query answers
 * with the selection given.
 */
package com.torsano.bt.service.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private static String table(Uri uri) {
        return uri.getAuthority() + uri.getPath();
    }

    private static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    private boolean exists(String table) {
        return DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {table}) > 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        // Columns come only from the first insert's keys, so a later row with another key is not
        // stored; the platform providers have fixed columns.
        if (!exists(table)) {
            StringBuilder columns = new StringBuilder();
            for (String key : values.keySet()) {
                columns.append(columns.length() > 0 ? ", " : "").append(quote(key));
            }
            db.execSQL("CREATE TABLE " + quote(table) + " (" + columns + ")");
        }
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(quote(table), null, values)));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = table(uri);
        if (!exists(table)) {
            return new MatrixCursor(projection != null ? projection : new String[0]);
        }
        return db.query(quote(table), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deleting and updating change no rows and return 0, whereas the platform providers apply
     * them.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
