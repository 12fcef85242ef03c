/*
 * Stand-in for the maker's share and sign-in SDK (com.thirdparty.share): the outcome of an action.
 */
package com.thirdparty.share.action;

import com.thirdparty.share.bean.UserInfo;

public class ActionRet {
    public static class LoginResult {
        public final int platformId;
        public final String platformName;
        public final int platformType;
        public final String result;
        public final UserInfo userInfo;

        private LoginResult(int platformId, String platformName, int platformType, String result, UserInfo userInfo) {
            this.platformId = platformId;
            this.platformName = platformName;
            this.platformType = platformType;
            this.result = result;
            this.userInfo = userInfo;
        }

        public static LoginResult create(int platformId, String platformName, int platformType, String result, UserInfo userInfo) {
            return new LoginResult(platformId, platformName, platformType, result, userInfo);
        }
    }
}
