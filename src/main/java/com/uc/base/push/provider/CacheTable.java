package com.uc.base.push.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.uc.base.push.sync.SyncContentProvider;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.db.dao.PushCacheDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The push cache table, read and written through SyncContentProvider with records of the given
 * class. Queries list the newest rows first; a saved record replaces a stored one with the same
 * erase id.
 */
public class CacheTable<T extends PushRecordBase> {

    private static final String ID = PushCacheDao.Properties.id.columnName;
    private static final String BIZ_TYPE = PushCacheDao.Properties.bizType.columnName;
    private static final String ERASE_ID = PushCacheDao.Properties.eraseId.columnName;
    private static final String CREATE_TIME = PushCacheDao.Properties.createTime.columnName;

    private final Class<T> recordClass;
    private final Uri uri = Uri.parse("content://" + SyncContentProvider.AUTHORITY + "/" + PushCacheDao.TABLENAME);

    public CacheTable(Class<T> recordClass) {
        this.recordClass = recordClass;
    }

    public Uri getUri() {
        return uri;
    }

    private ContentResolver resolver() {
        return AppContextProvider.getContext().getContentResolver();
    }

    /**
     * The records whose biz type is one of the given ones.
     */
    public List<T> queryByType(String... types) {
        return query(inClause(BIZ_TYPE, types.length), types, null);
    }

    /**
     * The newest record whose biz type is one of the given ones, or null.
     */
    public T queryFirstByTypes(String... types) {
        List<T> records = query(inClause(BIZ_TYPE, types.length), types, "1");
        return records.isEmpty() ? null : records.get(0);
    }

    public List<T> queryByEraseId(String eraseId) {
        return query(ERASE_ID + "=?", new String[]{eraseId}, null);
    }

    public List<T> queryByEraseIdAndType(String eraseId, int type) {
        return query(ERASE_ID + "=? AND " + BIZ_TYPE + "=?", new String[]{eraseId, String.valueOf(type)}, null);
    }

    public void save(T record) {
        resolver().insert(uri, record.toContentValues());
    }

    public void insert(T record) {
        save(record);
    }

    /**
     * Writes each record back to its row.
     */
    public void updateAll(List<T> records) {
        for (T record : records) {
            ContentValues values = record.toContentValues();
            resolver().update(uri, values, ID + "=?", new String[]{values.getAsString(ID)});
        }
    }

    /**
     * Sets the create time, in seconds, of every record of the given biz type.
     */
    public void updateTime(String type, long time) {
        ContentValues values = new ContentValues();
        values.put(CREATE_TIME, String.valueOf(time));
        resolver().update(uri, values, BIZ_TYPE + "=?", new String[]{type});
    }

    public void deleteByTypes(String... types) {
        resolver().delete(uri, inClause(BIZ_TYPE, types.length), types);
    }

    public void deleteList(List<T> records) {
        String[] ids = new String[records.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = records.get(i).toContentValues().getAsString(ID);
        }
        resolver().delete(uri, inClause(ID, ids.length), ids);
    }

    private static String inClause(String column, int count) {
        return column + " IN (" + TextUtils.join(",", Collections.nCopies(count, "?")) + ")";
    }

    private List<T> query(String selection, String[] args, String limit) {
        Uri queryUri = limit == null ? uri : uri.buildUpon().appendQueryParameter("limit", limit).build();
        List<T> records = new ArrayList<>();
        try (Cursor cursor = resolver().query(queryUri, null, selection, args, ID + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                T record = recordClass.newInstance();
                record.fromCursor(cursor);
                records.add(record);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return records;
    }
}
