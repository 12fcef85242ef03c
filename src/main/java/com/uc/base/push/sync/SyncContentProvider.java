/*
 * Each call opens the app database lazily, checks that the URI names the push cache table, and
 * runs the SQL on the raw SQLite database. Every insert, delete and update notifies observers of
 * that URI, and query cursors register on the same URI.
 */
package com.uc.base.push.sync;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.uc.vmlite.db.DatabaseManager;
import com.uc.vmlite.db.dao.DaoSession;
import com.uc.vmlite.db.dao.PushCacheDao;

/**
 * The authority of the sync adapter and the provider behind the push cache (CacheTable). It
 * serves the PUSH_CACHE table of the app's database; a row with an erase id that is already stored
 * replaces the older row. The query parameter "limit" caps the rows a query returns.
 */
public class SyncContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.uc.vmlite.push.provider";

    @Override
    public boolean onCreate() {
        // Nothing is opened here. database() opens the database on the first call.
        return true;
    }

    private SQLiteDatabase database() {
        // init returns at once when a session already exists, so calling it on every access costs
        // little. If opening failed, the session stays null and the check below throws
        // IllegalStateException.
        DatabaseManager.getInstance().init(getContext());
        DaoSession session = DatabaseManager.getInstance().getSession();
        if (session == null) {
            throw new IllegalStateException("push cache database is not open");
        }
        return (SQLiteDatabase) session.getDatabase().getRawDatabase();
    }

    private static String table(Uri uri) {
        // Only the last path segment is compared, and any other name fails with
        // IllegalArgumentException.
        if (!PushCacheDao.TABLENAME.equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return PushCacheDao.TABLENAME;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The "limit" parameter goes into the SQL LIMIT. For example, queryFirstByTypes passes "1"
        // to get one row. Without the parameter, getQueryParameter gives null and every matching
        // row is returned.
        Cursor cursor = database().query(table(uri), projection, selection, selectionArgs, null, null,
                sortOrder, uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE removes any row that clashes on a unique constraint before the new row
        // goes in. If the insert fails, the returned id is -1 and so is the URI's last segment.
        long id = database().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Observers are notified even when nothing was deleted.
        int count = database().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }
}
