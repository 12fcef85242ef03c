/*
 * Stand-in for the maker's preference store SDK (com.sharedprefs.store), which no registry
 * serves. It hands each named store on to the platform's SharedPreferences of the base context,
 * so a wrapping context that routes getSharedPreferences here is not asked again.
 */
package com.sharedprefs.store.provider;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

public class SharedPrefsProvider {

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        Context base = context;
        while (base instanceof ContextWrapper && ((ContextWrapper) base).getBaseContext() != null) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        return base.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
