/*
 * Stand-in for the maker's share and sign-in SDK (com.thirdparty.share), which no registry
 * serves: its settings object. Sign-in is a service that is not rebuilt.
 */
package com.thirdparty.share;

import android.content.Context;

public class ShareSdkConfig {
    private final Context context;

    public ShareSdkConfig(Context context) {
        this.context = context.getApplicationContext();
    }
}
