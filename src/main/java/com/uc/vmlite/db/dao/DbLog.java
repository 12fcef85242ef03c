/*
 * Writes a database message to the app logger under tag "DBLog", prefixed "msg:".
 */
package com.uc.vmlite.db.dao;

import com.elverix.base.log.Logger;

public class DbLog {

    public static void log(String msg)
    {
        Logger.logInfo("DBLog", "msg:" + msg);
    }
}
