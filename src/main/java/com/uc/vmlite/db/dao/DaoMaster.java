/*
 * Registers the four greenDAO DAOs of schema version 10 against one Database and builds DaoSession
 * objects from the shared daoConfigMap. The static createAllTables and dropAllTables run each
 * DAO's own DDL, and the nested open helper calls createAllTables when Android creates a new
 * database file. The version 10 appears in both the helper and the constructor, so a change must
 * be made in both places.
 */
package com.uc.vmlite.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
*/ 
public class DaoMaster extends AbstractDaoMaster {

    @Override
    public AbstractDaoSession newSession() {
        return this.createSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return this.createSession(type);
    }

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        PushCacheDao.createTable(db, ifNotExists);
        ImUserInfoDao.createTable(db, ifNotExists);
        ImMessageDao.createTable(db, ifNotExists);
        FeedCacheDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        PushCacheDao.dropTable(db, ifExists);
        ImUserInfoDao.dropTable(db, ifExists);
        ImMessageDao.dropTable(db, ifExists);
        FeedCacheDao.dropTable(db, ifExists);
    }
    
    public static abstract class DaoOpenHelper extends DatabaseOpenHelper {
        public DaoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Version 10 is the SQLiteOpenHelper version; raising it makes Android call onUpgrade,
            // which this class does not override.
            super(context, name, factory, 10);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 10");
            // Passing false fits a brand-new file with no tables; if a table already existed,
            // CREATE TABLE without IF NOT EXISTS would throw.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, 10);
        // Each registration adds a DaoConfig to daoConfigMap; a DAO not registered here has no
        // config in any session created later.
        registerDaoClass(PushCacheDao.class);
        registerDaoClass(ImUserInfoDao.class);
        registerDaoClass(ImMessageDao.class);
        registerDaoClass(FeedCacheDao.class);
    }
    
    public DaoSession createSession() {
        // Session scope makes repeated loads of the same key within one session return the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession createSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
