/*
 * Opens the app's download.db at schema version 2 and, when the database is first created, builds
 * the single download_info table that DownloadManager reads and writes; onUpgrade and onDowngrade
 * run no statements.
 */
package com.uc.vmlite.download;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.uc.vmlite.common.BaseApplication;

class DownloadDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "download.db";

    private static final int DATABASE_VERSION = 2;

    /**
     * Uses the application context, so the helper can be built without a caller-supplied context.
     */
    public DownloadDbHelper() {
        super(BaseApplication.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        // id is INTEGER PRIMARY KEY, so SQLite fills it with the row id when an insert leaves it
        // out; the ext_ columns are spare, with ext_1 holding the new-flag text.
        builder.append("CREATE TABLE IF NOT EXISTS ")
                .append("download_info")
                .append("(")
                .append("id").append(" INTEGER  PRIMARY KEY,")
                .append("name").append(" TEXT,")
                .append("filePath").append(" TEXT,")
                .append("finishTime").append(" INTEGER,")
                .append("progress").append("  INTEGER,")
                .append("length").append(" INTEGER,")
                .append("duration").append(" INTEGER,")
                .append("status").append(" INTEGER,")
                .append("coverUrl").append(" TEXT,")
                .append("url").append(" TEXT,")
                .append("source").append(" INTEGER,")
                .append("fileType").append(" INTEGER,")
                .append("width").append(" INTEGER,")
                .append("height").append(" INTEGER,")
                .append("ext_1").append(" TEXT,")
                .append("ext_2").append(" TEXT,")
                .append("ext_3").append(" INTEGER")
                .append(");");
        // SQL errors are printed and swallowed, so a failed CREATE does not propagate out of
        // onCreate.
        if (db != null) {
            try {
                db.execSQL(builder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
