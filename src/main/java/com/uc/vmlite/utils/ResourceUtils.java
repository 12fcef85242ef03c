/*
 * Looks up a string resource by id through the application context, giving "" when the context or
 * its resources are unavailable.
 */
package com.uc.vmlite.utils;

import com.uc.vmlite.common.BaseApplication;

public class ResourceUtils {
    public static final String getStringRes(int resId) {
        return BaseApplication.getAppContext() != null && BaseApplication.getAppContext().getResources() != null
                ? BaseApplication.getAppContext().getResources().getString(resId) : "";
    }
}
