/*
 * Single entry point for the update flow, holding one UpgradeChecker. The first launch of an
 * install runs the device setup, later launches run a silent check, and forceCheck runs a user
 * check.
 */
package com.uc.vmlite.update;

import com.uc.vmlite.common.AppConfig;

public  class UpgradeManager {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private volatile static UpgradeManager instance;
    private UpgradeChecker checker = new UpgradeChecker();

    public static UpgradeManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    private UpgradeManager() {
    }

    public void onAppLaunch() {
        // A missing creation version marks the first launch. Storing the current version sends
        // later launches down the check path.
        String appCreatever = AppConfig.getConfig("appcreatever");
        if (appCreatever == null) {
            String appver = AppConfig.getConfig("appver");
            AppConfig.setConfig("appcreatever", appver);

            // first daunch app
            checker.setup(false);
            UpdateReporter.reportSetup();
        } else {

            // not first daunch
            checker.check();
            UpdateReporter.reportSignin();
        }
    }

    public void forceCheck() {
        checker.checkUpdate(true);
    }

    public void onPause() {
        UpdateHelper.saveUpdateTime();
    }

    public void release() {
        checker.cancelPending();
        // After release the old object has no checker; getInstance then builds a fresh manager and
        // checker.
        checker = null;
        instance = null;
    }

}
