/*
 * Stand-in for the maker's share and sign-in SDK (com.thirdparty.share): its entry point, which
 * only keeps the settings it is started with.
 */
package com.thirdparty.share.open;

import android.content.Context;

import com.thirdparty.share.ShareSdkConfig;

public class ShareSdk {
    private static ShareSdkConfig config;

    public static synchronized void sdkInitialize(Context context, ShareSdkConfig sdkConfig) {
        config = sdkConfig != null ? sdkConfig : new ShareSdkConfig(context);
    }
}
