/*
 * Stand-in for the maker's share and sign-in SDK (com.thirdparty.share): the Facebook platform,
 * which remembers the last sign-in result or error.
 */
package com.thirdparty.share.platform;

import com.thirdparty.share.action.ActionRet;
import com.thirdparty.share.core.error.ShareError;

public class FacebookPlatform {
    private static ActionRet.LoginResult lastLogin;
    private static ShareError lastError;

    public int getPlatformId() {
        return 1;
    }

    public String getPlatformName() {
        return "Facebook";
    }

    public int getPlatformType() {
        return 1;
    }

    public void onLoginResult(ActionRet.LoginResult result) {
        lastLogin = result;
        lastError = null;
    }

    public void onLoginError(ShareError error) {
        lastError = error;
    }
}
