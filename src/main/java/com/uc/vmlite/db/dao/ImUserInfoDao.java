/*
 * Maps ImUserInfo objects to rows of the IM_USER_INFO SQLite table for greenDAO. DaoMaster calls
 * the static createTable and dropTable, and the base DAO calls the instance methods. bindValues
 * copies entity fields into statement parameters 1 to 12 in column order, and both readEntity
 * methods rebuild or refill an entity from cursor columns offset+0 to offset+11. After an insert,
 * updateKeyAfterInsert stores the generated row id on the entity. Every loaded or saved entity is
 * given this DAO's DaoSession through attachEntity.
 */
package com.uc.vmlite.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IM_USER_INFO".
 */
public class ImUserInfoDao extends AbstractDao<ImUserInfo, Long> {

    public static final String TABLENAME = "IM_USER_INFO";

    /**
     * Properties of entity ImUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal equals the cursor offset used in readEntity and is one less than
         * the bind index used in bindValues; for example, hasFollow is ordinal 5, bind index 6 and
         * cursor offset+5.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property userId = new Property(1, String.class, "userId", false, "UID");
        public final static Property userName = new Property(2, String.class, "userName", false, "NAME");
        public final static Property userAvatar = new Property(3, String.class, "userAvatar", false, "AVATAR");
        public final static Property userGender = new Property(4, String.class, "userGender", false, "GENDER");
        public final static Property hasFollow = new Property(5, boolean.class, "hasFollow", false, "FOLLOW");
        public final static Property hasMute = new Property(6, boolean.class, "hasMute", false, "MUTE");
        public final static Property hasReply = new Property(7, boolean.class, "hasReply", false, "REPLY");
        /**
         * The column string "OFFICAL" must match createTable and existing databases; changing it
         * here alone would point queries at a column that does not exist.
         */
        public final static Property isOfficial = new Property(8, boolean.class, "isOffical", false, "OFFICAL");
        public final static Property ownerId = new Property(9, String.class, "ownerId", false, "OID");
        public final static Property messageId = new Property(10, Long.class, "messageId", false, "MID");
        public final static Property latestReadMessageId = new Property(11, Long.class, "lastestReadMessageId", false, "LRMID");
    }

    /**
     * Kept so that attachEntity can hand the session to each entity this DAO attaches.
     */
    private DaoSession daoSession;

    public ImUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so repeated
        // calls on an existing table do nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows. UID is UNIQUE, so two
        // rows with the same non-null userId cannot coexist, although several NULL userIds can.
        // The four flag columns are NOT NULL and are bound 0 or 1 in every case.
        db.execSQL("CREATE TABLE " + constraint + "\"IM_USER_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT UNIQUE ," + // 1: userId
                "\"NAME\" TEXT," + // 2: userName
                "\"AVATAR\" TEXT," + // 3: userAvatar
                "\"GENDER\" TEXT," + // 4: userGender
                "\"FOLLOW\" INTEGER NOT NULL ," + // 5: hasFollow
                "\"MUTE\" INTEGER NOT NULL ," + // 6: hasMute
                "\"REPLY\" INTEGER NOT NULL ," + // 7: hasReply
                "\"OFFICAL\" INTEGER NOT NULL ," + // 8: isOffical
                "\"OID\" TEXT," + // 9: ownerId
                "\"MID\" INTEGER," + // 10: messageId
                "\"LRMID\" INTEGER);"); // 11: lastestReadMessageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists decides whether dropping a missing table is ignored or raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IM_USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ImUserInfo entity) {
        // The statement is reused and a null field is simply left unbound, so clearing first makes
        // that parameter NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite generates the key, which
        // updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(4, userAvatar);
        }
 
        String userGender = entity.getUserGender();
        if (userGender != null) {
            stmt.bindString(5, userGender);
        }
        // Booleans are stored as 1 or 0, never NULL, to satisfy the NOT NULL flag columns;
        // readEntity turns any nonzero value back into true.
        stmt.bindLong(6, entity.hasFollow() ? 1L: 0L);
        stmt.bindLong(7, entity.hasMute() ? 1L: 0L);
        stmt.bindLong(8, entity.hasReply() ? 1L: 0L);
        stmt.bindLong(9, entity.isOfficial() ? 1L: 0L);
 
        String ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindString(10, ownerId);
        }
 
        Long messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindLong(11, messageId);
        }
 
        Long latestReadMessageId = entity.getLatestReadMessageId();
        if (latestReadMessageId != null) {
            stmt.bindLong(12, latestReadMessageId);
        }
    }

    /**
     * Performs the same binding for a raw Android SQLiteStatement; both overloads must keep the
     * same order and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ImUserInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(4, userAvatar);
        }
 
        String userGender = entity.getUserGender();
        if (userGender != null) {
            stmt.bindString(5, userGender);
        }
        stmt.bindLong(6, entity.hasFollow() ? 1L: 0L);
        stmt.bindLong(7, entity.hasMute() ? 1L: 0L);
        stmt.bindLong(8, entity.hasReply() ? 1L: 0L);
        stmt.bindLong(9, entity.isOfficial() ? 1L: 0L);
 
        String ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindString(10, ownerId);
        }
 
        Long messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindLong(11, messageId);
        }
 
        Long latestReadMessageId = entity.getLatestReadMessageId();
        if (latestReadMessageId != null) {
            stmt.bindLong(12, latestReadMessageId);
        }
    }

    @Override
    protected final void attachEntity(ImUserInfo entity) {
        super.attachEntity(entity);
        // Runs after the base class attaches the entity and gives the entity this DAO's session.
        entity.setSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column, which is the first of this entity's columns in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
        
    /** @inheritdoc */
    @Override
    public ImUserInfo readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so fields are read at offset+0
        // through offset+11 in Properties order. Text and Long columns become null when the column
        // is NULL, and the flags use getShort != 0.
        ImUserInfo entity = new ImUserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userAvatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userGender
            cursor.getShort(offset + 5) != 0, // hasFollow
            cursor.getShort(offset + 6) != 0, // hasMute
            cursor.getShort(offset + 7) != 0, // hasReply
            cursor.getShort(offset + 8) != 0, // isOffical
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ownerId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // messageId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // lastestReadMessageId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImUserInfo entity, int offset) {
        // Refills an existing instance in place, using the same column order and null rules as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserGender(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHasFollow(cursor.getShort(offset + 5) != 0);
        entity.setHasMute(cursor.getShort(offset + 6) != 0);
        entity.setHasReply(cursor.getShort(offset + 7) != 0);
        entity.setOfficial(cursor.getShort(offset + 8) != 0);
        entity.setOwnerId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMessageId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setLatestReadMessageId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ImUserInfo entity, long rowId) {
        // rowId is the id SQLite assigned on insert; storing it on the entity lets later updates
        // and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ImUserInfo entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ImUserInfo entity) {
        // Unlike getKey, this dereferences entity, so the caller must pass a non-null one; false
        // means the entity carries no id yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
