/*
 * Asks the server whether a newer app build exists and guides the user through installing it.
 * checkUpdate posts location parameters, and parseResponse copies the reply into one shared
 * UpdateInfo. promptUpdate then picks a dialog, a toast or an event. The dialog's callback either
 * downloads the package or opens the store; a finished download is handed to the handler to
 * install. setup sends a device report and reruns when the server flags it, and because UpdateInfo
 * is reused, any field the reply leaves out keeps its value from an earlier check.
 */
package com.uc.vmlite.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.entity.event.UpgradeEvent;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.TextFormatUtils;
import com.uc.vmlite.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

class UpgradeChecker {

    /**
     * A Handler built without a Looper argument uses the Looper of the thread that creates this
     * checker, so that thread must have one. The install and the delayed exit both run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one sent, and only by a finished download.
            if (msg.what == 1) {
                installApk();
            }
        }
    };

    private UpgradeDialog dialog = new UpgradeDialog();
    private UpgradeDownloader downloader = new UpgradeDownloader();
    /**
     * Shared by parsing, the prompts, the dialog and the download.
     */
    private UpdateInfo updateInfo = new UpdateInfo();

    void check() {
        checkUpdate(false);
    }

    void checkUpdate(final boolean fromUser) {
        // fromUser separates user-started checks from automatic ones, both in reports and in how
        // the result is shown.
        UpdateReporter.reportSigninUserCheck(fromUser);

        NetworkEngine.getInstance().postRequest(ApiUrls.buildApiUrl(ApiUrls.signInPath),
                UpdateHelper.buildLocationParams(BaseApplication.getInstance()),
                new NetworkEngine.ResponseCallback() {
                    @Override
                    public boolean onSuccess(String response) {
                        UpdateReporter.reportCheckinResult(fromUser);
                        handleResponse(response, fromUser);
                        return false;
                    }

                    @Override
                    public void onError(ApiException ex) {
                        // A failed request is only reported; no prompt or toast follows.
                        UpdateReporter.reportCheckinFailure(fromUser, ex.getMessage());
                    }
                });
    }

    void setup(final boolean isResetup) {
        UpdateReporter.reportSetupTrigger(isResetup);
        UpdateHelper.reportDeviceInfo(BaseApplication.getInstance().getTopActivity(),
                new UpgradeCallback() {
                    @Override
                    public void onSuccess(String response) {
                        UpdateReporter.reportSetupSuccess(isResetup);
                        UpdateHelper.handleServerResponse(response);
                    }

                    @Override
                    public void onFailure() {
                        UpdateReporter.reportSetupFailure(isResetup);
                    }
                });
    }

    private void handleResponse(String response, boolean fromUser) {
        try {
            parseResponse(response);
            UpdateReporter.reportCheckinParseResult(fromUser);
        } catch (Exception e) {
            e.printStackTrace();
            UpdateReporter.reportCheckinParseFailure(fromUser, e.getMessage());
            // Malformed JSON skips the prompt. A reply with another status still reaches
            // promptUpdate, which then works from the values already in updateInfo.
            return;
        }

        promptUpdate(fromUser);
    }

    private void parseResponse(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        int status = object.optInt("status"); // 1 success
        // Any status other than 1 leaves updateInfo untouched.
        if (status != 1)
            return;

        updateInfo.resetup = object.optInt("resetup"); // 1 setup

        JSONObject data = object.optJSONObject("data");
        if (data == null)
            return;

        updateInfo.hasUpdate = data.optBoolean("update");
        updateInfo.content = data.optString("content");
        updateInfo.forceUpdate = data.optBoolean("isforce");
        updateInfo.gpUrl = data.optString("gp_url");
        String url = data.optString("url");
        updateInfo.url = TextFormatUtils.nullToEmpty(url);
        // The file name is the text after the last slash: "dir/app.apk" gives "app.apk". A URL
        // without a slash keeps the earlier name.
        if (!StringUtils.isEmpty(url) && url.contains("/")) {
            updateInfo.fileName = url.substring(url.lastIndexOf('/') + 1);
        }
        updateInfo.title = TextFormatUtils.nullToEmpty(data.optString("title"));

        String sizeStr = data.optString("size");
        long size = 0;
        if (!StringUtils.isEmpty(sizeStr)) {
            try {
                size = Long.parseLong(sizeStr);
            } catch (Exception e) {
                Log.e("update", "parse size Params: " + e.getMessage());
            }
            // Zero, negative or unparsable sizes keep the previous size.
            if (size > 0)
                updateInfo.size = size;
        }

        String freqStr = data.optString("freq");
        if (!StringUtils.isEmpty(freqStr)) {
            try {
                // freq is a number of days; parseInt validates it and negative values are skipped.
                // The scaling is done in long: "3" gives 3 × 86,400,000 = 259,200,000 ms, and "0"
                // gives 0.
                int freq = Integer.parseInt(freqStr);
                if (freq >= 0)
                    updateInfo.freqMillis = Long.valueOf(freqStr) * 24 * 60 * 60 * 1000;
            } catch (Exception e) {
                Log.e("update", "parse Freq Params: " + e.getMessage());
            }
        }

        updateInfo.md5 = TextFormatUtils.nullToEmpty(data.optString("md5"));

        // A resetup flag reruns the setup report.
        if (updateInfo.resetup == 1) {
            setup(true);
        }
    }

    private void promptUpdate(boolean fromUser) {
        // A user check always gives feedback; an automatic one may stay silent.
        if (fromUser)
            handleUpdateAvailable();
        else
            maybePromptUpdate();
    }

    private void handleUpdateAvailable() {
        if (updateInfo.hasUpdate)
            showDialog(true);
        else {
            ToastUtils.showShortRes(R.string.update_latest);
            UpdateReporter.reportToastNotice();
        }
        // Recorded whether or not an update exists.
        UpdateHelper.saveUpdateTime();
    }

    private void maybePromptUpdate() {
        if (!updateInfo.hasUpdate) {
            return;
        }

        // Order matters here. A forced update shows regardless of timing; next, an expired
        // interval shows the dialog. Only otherwise does a logged-in user get the event, and a
        // logged-out user sees nothing.
        if (updateInfo.forceUpdate) {
            showDialog(false);
            return;
        }

        if (UpdateHelper.isUpdateTimeExpired(updateInfo.freqMillis)) {
            showDialog(false);
            return;
        }

        if (LoginHelper.isLoggedIn()) {
            postUpgradeEvent();
        }
    }

    private void showDialog(boolean fromUser) {
        // The dialog reads the same updateInfo. show returns without a dialog when there is no top
        // activity, yet the time and reports below are still recorded.
        dialog.show(BaseApplication.getInstance().getTopActivity(), updateInfo,
                new UpgradeDialogListener(fromUser));

        UpdateHelper.saveUpdateTime();
        UpdateReporter.reportUpdateCheck();
        UpdateReporter.reportUpgradeNotice(fromUser, updateInfo.forceUpdate);
    }

    private void startDownload(final boolean fromUser) {
        if (updateInfo == null)
            return;

        ToastUtils.showShortRes(R.string.update_start);
        downloader.startDownload(updateInfo, new UpgradeDownloader.ProgressListener() {
            @Override
            public void onComplete(int stage) {
                // Skipped when the app has no foreground activity, so neither the install nor the
                // success report happens for that download.
                if (BaseApplication.getInstance().getTopActivity() == null || updateInfo == null)
                    return;

                // Sent through the handler, so the install runs on the handler's thread, not on
                // the thread that calls onComplete.
                handler.sendEmptyMessage(1);
                UpdateReporter.reportDownloadSuccess(fromUser, updateInfo.forceUpdate, stage);
            }

            @Override
            public void onError(int stage, Exception e, int progress) {
                if (BaseApplication.getInstance().getTopActivity() == null || updateInfo == null)
                    return;

                // Only forced updates tell the user that a download failed.
                if (updateInfo.forceUpdate) {
                    ToastUtils.showShortRes(R.string.update_failed);
                }

                UpdateReporter.reportDownloadFailure(fromUser, updateInfo.forceUpdate, stage, e.getMessage());
            }

            @Override
            public void onProgress(int stage, int progress) {
            }
        });
    }

    private void installApk() {
        Activity activity = BaseApplication.getInstance().getTopActivity();
        // If no foreground activity exists at install time, the install is dropped.
        if (activity == null || updateInfo == null)
            return;
        UpdateHelper.installApk(activity,
                UpgradeDownloader.downloadPath,
                updateInfo.fileName);
    }

    private void postUpgradeEvent() {
        UpgradeEvent event = new UpgradeEvent(0);
        // Posted on EventBus's default bus for any subscriber; the report below records it as a
        // red-tips notice.
        EventBus.getDefault().post(event);

        UpdateReporter.reportRedTipsNotice();
    }

    private class UpgradeDialogListener implements UpgradeDialog.DialogCallback {
        private boolean fromUser = false;

        UpgradeDialogListener(boolean fromUser) {
            this.fromUser = fromUser;
        }

        @Override
        public void onExit() {
            ToastUtils.showShortRes(R.string.update_exit);
            // The exit runs after 1000 ms on the handler; cancelPending drops it if called first.
            handler.postDelayed(UpdateHelper::exitApp, 1000);
        }

        @Override
        public void onUpdate() {
            Activity activity = BaseApplication.getInstance().getTopActivity();
            if (activity == null || updateInfo == null)
                return;

            // non-gp build below Android O and not a force update: download locally
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    && !"other".equals("gp")
                    && !updateInfo.forceUpdate) {
                // Reached only below API 26 for non-forced updates, because the two literals
                // compared above never match.
                startDownload(fromUser);
                UpdateHelper.saveUpdateTime();
                return;
            }

            // otherwise go to the store
            if (DeviceUtils.isGooglePlayInstalled(activity)) {
                // With Google Play installed, the server's gpUrl is opened; otherwise
                // openPlayStore is called.
                UpdateHelper.openStore(activity, updateInfo.gpUrl);
            } else {
                UpdateHelper.openPlayStore(activity);
            }
        }

    }

    public void cancelPending() {
        // Removes any pending install message and any delayed exit.
        handler.removeCallbacksAndMessages(null);
    }
}
