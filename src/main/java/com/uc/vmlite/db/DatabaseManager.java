package com.uc.vmlite.db;

import android.content.Context;

import com.uc.vmlite.db.dao.DaoMaster;
import com.uc.vmlite.db.dao.DaoSession;
import com.uc.vmlite.db.dao.DbLog;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's database ("elverix.db") once per process and holds its DAO session. The
 * session is null until init has run and whenever the database could not be opened. An upgrade
 * to a newer schema drops the old tables and creates them anew.
 */
public class DatabaseManager {
    private static final String DB_NAME = "elverix.db";

    private static volatile DatabaseManager instance;
    private volatile DaoSession session;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public static String getDbName() {
        return DB_NAME;
    }

    public synchronized void init(Context context) {
        if (session != null) {
            return;
        }
        try {
            Database db = new OpenHelper(context.getApplicationContext()).getWritableDb();
            session = new DaoMaster(db).createSession();
        } catch (Exception e) {
            DbLog.log("open database failed:" + e.getMessage());
        }
    }

    public DaoSession getSession() {
        return session;
    }

    private static class OpenHelper extends DaoMaster.DaoOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            DbLog.log("upgrade database from " + oldVersion + " to " + newVersion);
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }
}
