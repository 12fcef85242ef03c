/*
 * Maps ImMessage objects to rows of the IM_MESSAGE table through greenDAO, in the same shape as
 * FeedCacheDao. The static methods create and drop the table, bindValues writes the nine fields
 * into a statement in column order, and readEntity fills an entity from a cursor row. Every column
 * but the key is nullable and every field is a boxed type, so a null field is stored as SQL NULL
 * and read back as null rather than 0 or false. The Boolean isSelf is kept as INTEGER 1 or 0.
 * After an insert, the assigned row id is written back into the entity.
 */
package com.uc.vmlite.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.uc.vmlite.ui.ugc.im.model.ImMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IM_MESSAGE": the chat messages of each logged-in owner, with their sender,
 * receiver, content, type, send state, direction and the time they arrived.
 */
public class ImMessageDao extends AbstractDao<ImMessage, Long> {

    public static final String TABLENAME = "IM_MESSAGE";

    /**
     * Properties of entity ImMessage. Each ordinal is the column position.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 8 and must match the CREATE column order and the bind index minus one;
         * for example, acceptTime at ordinal 8 binds parameter 9.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Column names differ from field names, so raw SQL must use OID, SUID and the rest, while
         * queries built on these Property objects map them.
         */
        public final static Property ownerId = new Property(1, String.class, "ownerId", false, "OID");
        public final static Property sendUserId = new Property(2, String.class, "sendUserId", false, "SUID");
        public final static Property receiveUserId = new Property(3, String.class, "receiveUserId", false, "RUID");
        public final static Property content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property msgType = new Property(5, Integer.class, "msgType", false, "TYPE");
        public final static Property sendState = new Property(6, Integer.class, "sendState", false, "STATE");
        public final static Property isSelf = new Property(7, Boolean.class, "isSelf", false, "SELF");
        public final static Property acceptTime = new Property(8, Long.class, "acceptTime", false, "TIME");
    }

    public ImMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column besides _id carries a constraint, so duplicate messages and rows with every
        // field NULL are both accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"IM_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OID\" TEXT," + // 1: ownerId
                "\"SUID\" TEXT," + // 2: sendUserId
                "\"RUID\" TEXT," + // 3: receiveUserId
                "\"CONTENT\" TEXT," + // 4: content
                "\"TYPE\" INTEGER," + // 5: msgType
                "\"STATE\" INTEGER," + // 6: sendState
                "\"SELF\" INTEGER," + // 7: isSelf
                "\"TIME\" INTEGER);"); // 8: acceptTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IM_MESSAGE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ImMessage entity) {
        // Clearing first makes each null field below stay NULL instead of keeping a value bound
        // for an earlier entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves the AUTOINCREMENT column to choose the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindString(2, ownerId);
        }
        String sendUserId = entity.getSendUserId();
        if (sendUserId != null) {
            stmt.bindString(3, sendUserId);
        }
        String receiveUserId = entity.getReceiveUserId();
        if (receiveUserId != null) {
            stmt.bindString(4, receiveUserId);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            // Integer values bind through bindLong; a null type or state stays NULL and reads back
            // as null, not 0.
            stmt.bindLong(6, msgType);
        }
        Integer sendState = entity.getSendState();
        if (sendState != null) {
            stmt.bindLong(7, sendState);
        }
        Boolean isSelf = entity.getIsSelf();
        if (isSelf != null) {
            // Three states are kept: true binds 1, false binds 0, and null leaves the parameter
            // NULL.
            stmt.bindLong(8, isSelf ? 1L : 0L);
        }
        Long acceptTime = entity.getAcceptTime();
        if (acceptTime != null) {
            stmt.bindLong(9, acceptTime);
        }
    }

    /**
     * Same bindings for the platform statement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ImMessage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ImMessage readEntity(Cursor cursor, int offset) {
        ImMessage entity = new ImMessage();
        // Delegating to the filling overload keeps the column-reading code in one place, so a new
        // column needs changing there only.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ImMessage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSendUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReceiveUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsgType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSendState(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        // Any non-zero stored value reads as true and a NULL as null, matching the three states
        // bindValues writes.
        entity.setIsSelf(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setAcceptTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(ImMessage entity, long rowId) {
        // The row id from SQLite becomes the entity's key, so hasKey turns true and later updates
        // hit this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ImMessage entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ImMessage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
