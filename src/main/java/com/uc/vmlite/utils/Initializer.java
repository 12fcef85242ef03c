package com.uc.vmlite.utils;

import android.app.Application;

import com.uc.vmlite.db.DatabaseManager;

/**
 * Early set-up of the process that BaseApplication runs before the rest of the start: opens the
 * app's database.
 */
public class Initializer {

    public static void init(Application application) {
        DatabaseManager.getInstance().init(application);
    }
}
