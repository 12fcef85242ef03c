package com.uc.vmlite.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs the apps the user installed (system apps left out) when the remote config asks for a scan
 * with a new "app_scan" value. The scan runs as a background task.
 */
class InstalledAppScanner {

    void startScan() {
        BackgroundTask.fromRunnable(this::scan).execute();
    }

    void scan() {
        Context context = BaseApplication.getAppContext();
        List<String> packages = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(info.packageName);
            }
        }
        Analytics.getInstance().logEvent("app_scan", "scan_id", AppConfig.getConfig("app_scan"),
                "count", String.valueOf(packages.size()), "apps", TextUtils.join("|", packages));
    }
}
