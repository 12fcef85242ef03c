/*
 * Maps FeedCache objects to rows of the FEED_CACHE table through greenDAO. createTable and
 * dropTable shape the table, bindValues writes an entity's fields into an insert or update
 * statement, and readKey and readEntity turn a cursor row back into a key or an entity. Column
 * positions are shared by Properties, the CREATE statement, the binds and the reads, so all four
 * must change together. After an insert, the row id that SQLite assigns is written back into the
 * entity so later updates can find it by key.
 */
package com.uc.vmlite.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.uc.vmlite.db.feedcache.FeedCache;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FEED_CACHE".
 */
public class FeedCacheDao extends AbstractDao<FeedCache, Long> {

    public static final String TABLENAME = "FEED_CACHE";

    /**
     * Properties of entity FeedCache. Each ordinal is the column position.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column; it becomes bind parameter 1 and cursor column offset + 0.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property key = new Property(1, String.class, "key", false, "KEY");
        public final static Property content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property updateTime = new Property(3, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public FeedCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // KEY is UNIQUE, so a plain insert of a key already stored fails with a constraint error
        // instead of adding a second row.
        db.execSQL("CREATE TABLE " + constraint + "\"FEED_CACHE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT UNIQUE ," + // 1: key
                "\"CONTENT\" TEXT," + // 2: content
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 3: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FEED_CACHE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FeedCache entity) {
        // Clearing first leaves every field skipped below as NULL, rather than a value bound for
        // the previous entity on a reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, so the AUTOINCREMENT column picks the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // updateTime is a primitive long and is always bound, which satisfies the NOT NULL column;
        // an unset entity writes 0.
        stmt.bindLong(4, entity.getUpdateTime());
    }

    /**
     * Same bindings for the platform statement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FeedCache entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets these columns start past column 0, as when they follow another table's
        // columns in one cursor; with offset 0 the id is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FeedCache readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset + 3 in Properties order; updateTime skips the null check
        // because its column is NOT NULL.
        return new FeedCache(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
                cursor.getLong(offset + 3) // updateTime
        );
    }

    @Override
    public void readEntity(Cursor cursor, FeedCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdateTime(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(FeedCache entity, long rowId) {
        // Storing the SQLite row id makes hasKey true, so later updates and deletes address this
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FeedCache entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(FeedCache entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
