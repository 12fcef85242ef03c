/*
 * Stores PushCacheRecord objects in the PUSH_CACHE SQLite table for greenDAO. DaoMaster calls the
 * static createTable and dropTable, bindValues writes a record into statement parameters 1 to 15,
 * and readEntity reads columns offset+0 to offset+14 back. The column and Property names differ
 * from the record's accessors: TITLE is filled from getMsgId, DESC from getTitle, BIZ_TYPE from
 * getType, and so on. The setter-based readEntity returns each column through the setter paired
 * with the getter that bindValues used. The row id flows through getRowId and setRowId.
 */
package com.uc.vmlite.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.uc.base.push.provider.cache.PushCacheRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PUSH_CACHE".
 */
public class PushCacheDao extends AbstractDao<PushCacheRecord, Long> {

    public static final String TABLENAME = "PUSH_CACHE";

    /**
     * Properties of entity PushCacheRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match cursor offsets and sit one below the bind indexes. These names follow the
         * columns, not the PushCacheRecord accessors, so a query on Properties.title filters the
         * TITLE column, which holds getMsgId values.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property desc = new Property(2, String.class, "desc", false, "DESC");
        /**
         * bizType and status are ints whose columns are NOT NULL, and bindValues binds them in
         * every case.
         */
        public final static Property bizType = new Property(3, int.class, "bizType", false, "BIZ_TYPE");
        public final static Property landing = new Property(4, String.class, "landing", false, "LANDING");
        public final static Property payload = new Property(5, String.class, "payload", false, "PAYLOAD");
        public final static Property seqNum = new Property(6, String.class, "seqNum", false, "SEQ_NUM");
        public final static Property createTime = new Property(7, String.class, "createTime", false, "CREATE_TIME");
        public final static Property status = new Property(8, int.class, "status", false, "STATUS");
        /**
         * ERASE_ID is UNIQUE in createTable and is filled from getTag, so two records with the
         * same non-null tag cannot both be stored.
         */
        public final static Property eraseId = new Property(9, String.class, "eraseId", false, "ERASE_ID");
        public final static Property source = new Property(10, String.class, "source", false, "SOURCE");
        public final static Property extraInfo = new Property(11, String.class, "extraInfo", false, "EXTRA_INFO");
        public final static Property bizId = new Property(12, String.class, "bizId", false, "BIZ_ID");
        public final static Property batchId = new Property(13, String.class, "batchId", false, "BATCH_ID");
        public final static Property tag = new Property(14, String.class, "tag", false, "TAG");
    }

    public PushCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the DDL gains IF NOT EXISTS, so calling it on an existing table
        // does nothing instead of throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The _id column uses AUTOINCREMENT, so ids of deleted rows are not reused. BIZ_TYPE and
        // STATUS reject NULL, and ERASE_ID is UNIQUE but allows several NULLs.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_CACHE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DESC\" TEXT," + // 2: desc
                "\"BIZ_TYPE\" INTEGER NOT NULL ," + // 3: bizType
                "\"LANDING\" TEXT," + // 4: landing
                "\"PAYLOAD\" TEXT," + // 5: payload
                "\"SEQ_NUM\" TEXT," + // 6: seqNum
                "\"CREATE_TIME\" TEXT," + // 7: createTime
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"ERASE_ID\" TEXT UNIQUE ," + // 9: eraseId
                "\"SOURCE\" TEXT," + // 10: source
                "\"EXTRA_INFO\" TEXT," + // 11: extraInfo
                "\"BIZ_ID\" TEXT," + // 12: bizId
                "\"BATCH_ID\" TEXT," + // 13: batchId
                "\"TAG\" TEXT);"); // 14: tag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists decides whether dropping a missing table is ignored or fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PushCacheRecord entity) {
        // Clearing first makes every null field below stay NULL instead of keeping the value bound
        // for the previous record on this reused statement.
        stmt.clearBindings();

        // The key comes from getRowId; a null key leaves parameter 1 NULL, so SQLite assigns the
        // id on insert.
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Local names follow the target column, not the source: title holds getMsgId and desc
        // holds getTitle, and so on down to tag, which holds getPushTime.
        String title = entity.getMsgId();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String desc = entity.getTitle();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
        // getType goes into BIZ_TYPE without a null check, as does getStatus at index 9.
        stmt.bindLong(4, entity.getType());
 
        String landing = entity.getContent();
        if (landing != null) {
            stmt.bindString(5, landing);
        }
 
        String payload = entity.getUrl();
        if (payload != null) {
            stmt.bindString(6, payload);
        }
 
        String seqNum = entity.getExtra();
        if (seqNum != null) {
            stmt.bindString(7, seqNum);
        }
 
        String createTime = entity.getIcon();
        if (createTime != null) {
            stmt.bindString(8, createTime);
        }
        stmt.bindLong(9, entity.getStatus());
 
        // getTag lands in ERASE_ID, the UNIQUE column, so a duplicate non-null tag makes the
        // insert fail.
        String eraseId = entity.getTag();
        if (eraseId != null) {
            stmt.bindString(10, eraseId);
        }
 
        String source = entity.getChannel();
        if (source != null) {
            stmt.bindString(11, source);
        }
 
        String extraInfo = entity.getSound();
        if (extraInfo != null) {
            stmt.bindString(12, extraInfo);
        }
 
        String bizId = entity.getExt();
        if (bizId != null) {
            stmt.bindString(13, bizId);
        }
 
        String batchId = entity.getPayload();
        if (batchId != null) {
            stmt.bindString(14, batchId);
        }
 
        String tag = entity.getPushTime();
        if (tag != null) {
            stmt.bindString(15, tag);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for a raw SQLiteStatement; any change to the column
     * order or getter pairing must also be made in the other overload and in both readEntity
     * methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PushCacheRecord entity) {
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getMsgId();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String desc = entity.getTitle();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
        stmt.bindLong(4, entity.getType());
 
        String landing = entity.getContent();
        if (landing != null) {
            stmt.bindString(5, landing);
        }
 
        String payload = entity.getUrl();
        if (payload != null) {
            stmt.bindString(6, payload);
        }
 
        String seqNum = entity.getExtra();
        if (seqNum != null) {
            stmt.bindString(7, seqNum);
        }
 
        String createTime = entity.getIcon();
        if (createTime != null) {
            stmt.bindString(8, createTime);
        }
        stmt.bindLong(9, entity.getStatus());
 
        String eraseId = entity.getTag();
        if (eraseId != null) {
            stmt.bindString(10, eraseId);
        }
 
        String source = entity.getChannel();
        if (source != null) {
            stmt.bindString(11, source);
        }
 
        String extraInfo = entity.getSound();
        if (extraInfo != null) {
            stmt.bindString(12, extraInfo);
        }
 
        String bizId = entity.getExt();
        if (bizId != null) {
            stmt.bindString(13, bizId);
        }
 
        String batchId = entity.getPayload();
        if (batchId != null) {
            stmt.bindString(14, batchId);
        }
 
        String tag = entity.getPushTime();
        if (tag != null) {
            stmt.bindString(15, tag);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the start of this entity's columns; a NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
        
    /** @inheritdoc */
    @Override
    public PushCacheRecord readEntity(Cursor cursor, int offset) {
        // Reads offset+0 through offset+14 in column order and passes them by position to the
        // PushCacheRecord constructor, so that constructor's parameter order decides which field
        // each column fills. BIZ_TYPE and STATUS are read with getInt and no null check.
        PushCacheRecord entity = new PushCacheRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // desc
            cursor.getInt(offset + 3), // bizType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // landing
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // payload
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // seqNum
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // createTime
            cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // eraseId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // source
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // extraInfo
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // bizId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // batchId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // tag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PushCacheRecord entity, int offset) {
        // Refills an existing record in place: for example, offset+1 (TITLE) goes to setMsgId,
        // offset+9 (ERASE_ID) to setTag and offset+14 (TAG) to setPushTime, mirroring bindValues.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExtra(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setTag(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setChannel(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSound(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setExt(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPayload(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPushTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PushCacheRecord entity, long rowId) {
        // Writes the generated id through setRowId, the same field that getKey and hasKey read.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PushCacheRecord entity) {
        // A null record gives a null key instead of an exception.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PushCacheRecord entity) {
        // This dereferences entity, so the caller must pass a non-null record; false means no row
        // id has been set yet.
        return entity.getRowId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
