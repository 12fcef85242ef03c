/*
 * Entry activity that finishes itself at once, passes its launching intent to IntentDispatcher,
 * and opens the main activity unless the dispatcher's result code counts as a redirect. It also
 * starts the upload service on a background executor.
 */
package com.uc.vmlite.ui;

import android.content.Intent;
import android.os.Bundle;

import com.uc.base.startup.AppStartup;
import com.uc.base.startup.TaskExecutor;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.intent.AbstractIntentHandler;
import com.uc.vmlite.manager.intent.IntentDispatcher;

public class EntranceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling finish first only marks the activity to close after onCreate returns, so the
        // intent handling below still runs.
        finish();
        setBackgroundColor(0);
        handleIntent(getIntent());
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AppStartup.startUploadService();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void handleIntent(final Intent intent) {
        boolean isRedirect = false;
        if (intent != null) {
            final IntentDispatcher dispatcher = new IntentDispatcher(this);
            int code = 0;
            // Any throwable from process is swallowed and code stays 0, which isRedirect then
            // judges like any other code.
            try {
                code = dispatcher.process(intent);
            } catch (Throwable e) {
            }
            isRedirect = AbstractIntentHandler.isRedirect(code);
        }
        // Both paths turn off the push preference and report the open source. Only the
        // non-redirect path records a launch and opens the main activity.
        if (!isRedirect) {
            AppLaunchTracker.onLaunch((Object[]) null);
            AppPrefs.setPushEnabled(false);
            AppLaunchTracker.reportOpenSource();
            NavigationUtils.openMainActivity(this);
        } else {
            AppPrefs.setPushEnabled(false);
            AppLaunchTracker.reportOpenSource();
        }
    }
}
