/*
 * Stores and queries download records in the download_info table through a process-wide singleton
 * that owns one DownloadDbHelper. Each public method opens the writable database itself and
 * returns early, doing nothing or returning null, when the path or record is missing or the
 * database cannot be opened; SQLite errors are printed and swallowed rather than thrown. Rows are
 * matched by file path for delete and update, while queries select by source and return
 * DownloadInfo beans newest first.
 */
package com.uc.vmlite.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;

public class DownloadManager {
    private static DownloadManager instance;
    private DownloadDbHelper dbHelper = null;

    private DownloadManager() {
        dbHelper = new DownloadDbHelper();
    }

    /**
     * The holder class is initialized on first access, and JVM class initialization builds the
     * single instance exactly once even across threads; the instance field only caches that
     * reference.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    private static class InstanceHolder {
        public static final DownloadManager instance = new DownloadManager();
    }

    public void deleteByPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }
        // Every row with this exact file path is removed, so several rows sharing one path all go.
        String where = "filePath = ?";
        try {
            db.delete("download_info", where, new String[]{filePath});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public void updateInfo(String filePath, DownloadInfo info) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }

        try {
            // Only status, length, progress and the new flag are rewritten; the numbers are
            // concatenated into the SQL and the path is bound as the argument. Example: status 3,
            // length 500, progress 500, new true gives set
            // status=3,length=500,progress=500,ext_1='new'.
            db.execSQL("update download_info"
                            + " set status" + "=" + info.getStatus()
                            + "," + "length" + "=" + info.getLength()
                            + "," + "progress" + "=" + info.getProgress()
                            + "," + "ext_1" + "=" + (info.isNew() ? "'new'" : "''")
                            + " where filePath=?", new Object[]{filePath});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public void updateNewFlag(String filePath, boolean isNew) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }

        try {
            // Sets ext_1 to 'new' or to '' for every row with the path, leaving the other columns
            // as they are.
            db.execSQL("update download_info"
                    + " set ext_1" + "='" + (isNew ? "new" : "") + "'"
                    + " where filePath=?", new Object[]{filePath});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public void insertInfo(DownloadInfo info) {
        if (info == null) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }

        SQLiteStatement stmt = null;
        try {
            // id is not in the column list, so SQLite assigns a fresh row id for each execution.
            String sql = "replace into download_info"
                    + "(name,filePath,finishTime,fileType,status,length,duration,progress,url,source,coverUrl,width,height,ext_1)"
                    + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            stmt = db.compileStatement(sql);
            // The insert runs inside a transaction marked successful only after executeInsert
            // returns; endTransaction in finally then commits or rolls back.
            db.beginTransaction();
            // Null strings are bound as empty strings because bindString rejects null.
            stmt.bindString(1, nullToEmpty(info.getName()));
            stmt.bindString(2, nullToEmpty(info.getFilePath()));
            stmt.bindLong(3, info.getFinishTime());
            stmt.bindLong(4, info.getFileType());
            stmt.bindLong(5, info.getStatus());
            stmt.bindLong(6, info.getLength());
            stmt.bindLong(7, info.getDuration());
            stmt.bindLong(8, info.getProgress());
            stmt.bindString(9, nullToEmpty(info.getUrl()));
            stmt.bindLong(10, info.getSource());
            stmt.bindString(11, nullToEmpty(info.getCoverUrl()));
            stmt.bindLong(12, info.getWidth());
            stmt.bindLong(13, info.getHeight());
            stmt.bindString(14, info.isNew() ? "new" : "");
            stmt.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            try {
                db.endTransaction();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null instead of throwing when the helper cannot open the database; every caller
     * checks for null before use.
     */
    private SQLiteDatabase openDatabase() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }
        return db;
    }

    public ArrayList<DownloadInfo> queryBySource(int source) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT * FROM ");
            builder.append("download_info");
            // Source 0 means no filter and returns all rows; e.g. source 2 gives SELECT * FROM
            // download_info WHERE source = 2 ORDER BY finishTime DESC.
            if (source != 0) {
                builder.append(" WHERE source = " + source);
            }
            builder.append(" ORDER BY finishTime DESC");
            String sql = builder.toString();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and an empty list is returned.
                cursor.moveToFirst();
                ArrayList<DownloadInfo> result = new ArrayList<DownloadInfo>();
                while (!cursor.isAfterLast()) {
                    DownloadInfo info = new DownloadInfo();
                    info.setId(cursor.getString(cursor.getColumnIndex("id")));
                    info.setName(cursor.getString(cursor.getColumnIndex("name")));
                    info.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                    info.setFinishTime(cursor.getLong(cursor.getColumnIndex("finishTime")));
                    info.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
                    info.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
                    info.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
                    info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    info.setLength(cursor.getLong(cursor.getColumnIndex("length")));
                    info.setFileType(cursor.getInt(cursor.getColumnIndex("fileType")));
                    info.setProgress(cursor.getLong(cursor.getColumnIndex("progress")));
                    info.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                    info.setSource(cursor.getInt(cursor.getColumnIndex("source")));
                    String ext1 = cursor.getString(cursor.getColumnIndex("ext_1"));
                    // A NULL or empty ext_1 reads as not new; any other text, such as 'new', reads
                    // as new.
                    info.setNew(!TextUtils.isEmpty(ext1));
                    result.add(info);
                    cursor.moveToNext();
                }
                return result;
            } else {
                return null;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The cursor is closed on every exit, including the returns inside try and catch.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps null to "" and passes any other string through unchanged.
     */
    private String nullToEmpty(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }
}
