/*
 * Static wrappers that store and read the trumpet-enabled flag in AppPrefs; updateTrumpetEnabled
 * does the same as setTrumpetEnabled.
 */
package com.uc.base.push.trumpet;

import com.uc.vmlite.common.AppPrefs;

public class TrumpetSettings {
    public static void setTrumpetEnabled(boolean enabled) {
        AppPrefs.setTrumpetShowAble(enabled);
    }

    public static boolean isTrumpetEnabled() {
        return AppPrefs.isTrumpetShowAble();
    }

    public static void updateTrumpetEnabled(boolean enabled) {
        setTrumpetEnabled(enabled);
    }
}
