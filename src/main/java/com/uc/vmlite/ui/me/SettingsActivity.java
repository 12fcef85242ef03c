/*
 * Main settings screen whose rows are wired once in onCreate. Some rows are shown or hidden from
 * login state and remote config values read at that moment. The cache size is computed on a
 * background task, and only when it returns does the clean-cache row get its text and click
 * handler. Logout runs through a confirm dialog that clears user data and closes the screen. A
 * main-thread UserEvent subscriber refreshes the logout button when login state changes. Settings
 * enter and exit are tracked on resume and pause, and the upgrade manager is released on destroy.
 */
package com.uc.vmlite.ui.me;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.uc.base.task.BackgroundTask;
import com.uc.base.task.ResultCallback;
import com.uc.base.tracker.UgcTracker;
import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.eventbus.BaseEventBusFragmentActivity;
import com.uc.vmlite.db.dao.FeedCacheManager;
import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.manager.DialogHelper;
import com.uc.vmlite.manager.FeedbackUrlBuilder;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.mv.RecordMVActivity;
import com.uc.vmlite.share.ShareHelper2;
import com.uc.vmlite.ui.me.settingstrack.SettingsReporter;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppHelper;
import com.uc.vmlite.update.UpgradeManager;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.widgets.header.HeaderView;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置界面
 */
public class SettingsActivity extends BaseEventBusFragmentActivity {

    /**
     * Set to this activity in onCreate before any view setup, so the click handlers can use it as
     * a Context.
     */
    private Context context;
    private HeaderView titleBar;
    private RelativeLayout whatsAppGroupView;

    /**
     * Views of the in-page toast overlay driven by showToast.
     */
    private View toastContainer;
    private ImageView toastIcon;
    private TextView toastText;

    private View shieldContainer;
    private View cleanCacheContainer;
    private View checkUpdateContainer;
    private View feedbackContainer;
    private View invitedFriendsContainer;
    private View aboutUsContainer;
    /**
     * Assigned only in the cache-size callback, so it stays null until that background task
     * finishes.
     */
    private TextView cacheSizeText;
    private Button logoutButton;
    private ImageView updateRedTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.settings_activity);
        initTitleBar();
        // The has_new_version extra decides whether the update red dot shows; it defaults to false
        // when absent.
        initViews(getIntent().getBooleanExtra("has_new_version", false));

        onBackClicked();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UgcTracker.trackSettingsEnter();
        // Logs whether a user is logged in as "1" or "0" on each resume.
        Analytics.getInstance().logEvent("menu", "action", "menu_show", "islogined", LoginHelper.isLoggedIn() ? "1" : "0");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the enter tracking in onResume.
        UgcTracker.trackSettingsExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the upgrade manager that the check-update row uses.
        UpgradeManager.getInstance().release();
    }

    private void onBackClicked() {
    }

    private void initTitleBar() {
        titleBar = (HeaderView) findViewById(R.id.title_bar);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitleRes(R.string.me_page_settings);
    }

    private void initViews(boolean hasNewVersion) {

        toastContainer = findViewById(R.id.me_settings_toast_container);
        toastIcon = (ImageView) findViewById(R.id.me_settings_toast_icon);
        toastText = (TextView) findViewById(R.id.me_settings_toast_text);
        whatsAppGroupView = (RelativeLayout) findViewById(R.id.rlWhatsAppFansGroup);

        // Starts the background size computation early; the clean-cache row stays inert until it
        // returns.
        loadCacheSize();

        View privacyView = findViewById(R.id.me_setting_privacy);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.openPrivacySettings(context);//隐私设置
                Analytics.getInstance().logEvent("menu", "entry", "privacy");
            }
        });
        // Visibility depends on login state at creation time only; the UserEvent subscriber does
        // not update it.
        privacyView.setVisibility(LoginHelper.isLoggedIn() ? View.VISIBLE : View.GONE);

        View taskCenterView = findViewById(R.id.me_setting_task_center);
        taskCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开 任务中心
                NavigationUtils.openUgcWebView(SettingsActivity.this, AppConfig.getConfig("task_center_url"),
                        "", "", false, "task_center");
            }
        });

        // Shown only for a logged-in, non-guest user with the remote task_center_switcher on; a
        // missing config counts as off.
        taskCenterView.setVisibility((LoginHelper.isLoggedIn() && !LoginHelper.isGuest()
                && AppConfig.getConfigBool("task_center_switcher", false))
                ? View.VISIBLE : View.GONE);

        checkUpdateContainer = findViewById(R.id.me_settings_check_update_container);
        checkUpdateContainer.setOnClickListener(this::onCheckUpdateClick);
        updateRedTips = (ImageView) findViewById(R.id.check_update_red_tips);
        // Reflects only the launch extra; the click handler below hides the dot again.
        updateRedTips.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);

        feedbackContainer = findViewById(R.id.me_settings_feedback_container);
        feedbackContainer.setOnClickListener(this::onFeedbackClick);

        invitedFriendsContainer = findViewById(R.id.me_settings_invited_friends_container);
        invitedFriendsContainer.setOnClickListener(this::onShareClick);

        aboutUsContainer = findViewById(R.id.me_settings_about_us_container);
        aboutUsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.openAboutUs(context);
            }
        });

        logoutButton = (Button) findViewById(R.id.btn_logout);
        // Same logic as onUserEventMainThread, applied once at creation.
        if (LoginHelper.isLoggedIn()) {
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogoutDialog();
                }
            });
        } else {
            logoutButton.setVisibility(View.GONE);
        }

        View notificationsSettingsContainer = findViewById(R.id.me_setting_notifications);
        notificationsSettingsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsReporter.reportNotificationsClick();

                NavigationUtils.openNotificationSettings(context);
            }
        });

        // Opens the record activity directly.
        findViewById(R.id.photo_mv_test).setOnClickListener(this::onPhotoMvTestClick);
        initWhatsAppGroup();
        // Must be assigned before initShieldView, which reads this field.
        shieldContainer = findViewById(R.id.me_settings_shield_container);
        initShieldView();
    }

    /**
     * Always forces an update check; if the red dot was showing, it is hidden and the manager's
     * onPause is called as well.
     */
    private void onCheckUpdateClick(View v) {
        UpgradeManager.getInstance().forceCheck();
        if (updateRedTips.getVisibility() == View.VISIBLE) {
            updateRedTips.setVisibility(View.GONE);
            UpgradeManager.getInstance().onPause();
        }
        SettingsReporter.reportCheckUpdateClick();
        Analytics.getInstance().logEvent("menu", "entry", "checkupdate");
    }

    private void onFeedbackClick(View v) {
        // The feedback page opens in the in-app web view, titled with the feedback string.
        String urlToOpen = FeedbackUrlBuilder.buildFeedbackUrl();
        NavigationUtils.openUgcWebView(context, urlToOpen, "", getString(R.string.me_page_feedback), false, "setting");

        SettingsReporter.reportFeedbackClick();
        Analytics.getInstance().logEvent("menu", "entry", "feedback");
    }

    /**
     * Sends the configured share text to the WhatsApp package; an empty or missing config does
     * nothing, with no message to the user.
     */
    private void onShareClick(View v) {
        String shareConfig = AppConfig.getConfig("config_profile_share_url");
        if (!StringUtils.isEmpty(shareConfig)) {
            //发送文字分享
            ShareHelper2.shareTextToApp(context, shareConfig, "com.whatsapp");
        }
    }

    private void onPhotoMvTestClick(View v) {
        startActivity(new Intent(this, RecordMVActivity.class));
    }


    /**
     * 加载缓存大小
     */
    private void loadCacheSize() {

        // The app cache folder path comes from remote or app config; the image cache folder comes
        // from the image loader's storage helper.
        final File cacheDir = new File(AppConfig.getConfig("gPathCache"));
        final File imageCacheDir = StorageUtils.getCacheDirectory(this);

        BackgroundTask.toBuilder(new BackgroundTask<Long>() {
            @Override
            protected Long doInBackground() {
                return computeSize();
            }

            protected Long computeSize() {
                // The result is the sum of both folders' sizes, computed off the main thread.
                long imageCacheSize = 0;
                if (cacheDir != null) {
                    imageCacheSize = FileUtils2.getSize(imageCacheDir.getAbsolutePath());
                }
                long appCacheSize = FileUtils2.getSize(cacheDir.getAbsolutePath());

                return imageCacheSize + appCacheSize;
            }
        })
                .callback(new ResultCallback<Long>() {
                    @Override
                    public void onResult(final Long size) {
                        // Converts the byte count into a short human-readable size string for the
                        // row.
                        String text = Formatter.formatFileSize(SettingsActivity.this, size);

                        cacheSizeText = (TextView) findViewById(R.id.me_settings_clean_cache_size);
                        cacheSizeText.setText(text);

                        // Captured once, so the toast reports the size measured when the screen
                        // opened, even after later changes.
                        final String sizeStr = text;
                        cleanCacheContainer = findViewById(R.id.me_settings_clean_cache_container);
                        // The handler is attached only here, so taps before the size is known do
                        // nothing.
                        cleanCacheContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deletes both folders, then clears the size text instead of
                                // showing a zero size.
                                FileUtils2.deleteFile(imageCacheDir);
                                FileUtils2.deleteFile(cacheDir);
                                cacheSizeText.setText("");
                                showToast(sizeStr + " " + getString(R.string.settings_clean_cache_done), R.drawable.me_icon_clean_cache);

                                Analytics.getInstance().logEvent("clear_cache", "scene", "setting");
                            }
                        });
                    }
                }).build().execute();

    }

    private void showLogoutDialog() {
        // The left button does nothing; the right button performs the logout.
        new DialogHelper(this).showQuitRecordDialog(new DialogHelper.QuitRecordListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                //facebook退出

                if (FacebookSdk.isInitialized()) {
                    try {
                        LoginManager.getInstance().logOut();
                    } catch (Exception e) {
                        if (AppConfig.debugMode) {
                            e.printStackTrace();
                        }
                    }
                }

                //执行退出操作
                LoginHelper.clearUser();
                //清空关注页数据
                FeedCacheManager.getInstance().removeCache("UGCVideoFollow");
                // Hides the button right away; the activity then finishes anyway.
                logoutButton.setVisibility(View.GONE);
                Toast.makeText(SettingsActivity.this, R.string.logout_success, Toast.LENGTH_LONG).show();
                Analytics.getInstance().logEvent("user_logout");
                finish();
            }
        });
    }

    /**
     * Shows the overlay with the given icon and text, and hides it 2000 ms later through the
     * activity's handler.
     */
    private void showToast(String text, int drawableId) {
        toastContainer.setVisibility(View.VISIBLE);
        toastIcon.setBackgroundResource(drawableId);
        toastText.setText(text);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toastContainer.setVisibility(View.GONE);
            }
        }, 2000); // 2 seconds
    }


    /**
     * EventBus delivers this on the main thread, so touching views is allowed; any UserEvent
     * re-checks login state and sets the listener again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventMainThread(UserEvent event) {
        if (LoginHelper.isLoggedIn()) {
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogoutDialog();
                }
            });
        } else {
            logoutButton.setVisibility(View.GONE);
        }
    }

    /**
     * A remote switch that is off or missing hides the entry, but the click listener is still
     * attached.
     */
    private void initShieldView() {
        // 后台配置项未打开，不显示入口
        boolean isOpen = AppConfig.getConfigBool("shield_config_isopen", false);
        if (!isOpen) {
            shieldContainer.setVisibility(View.GONE);
        }

        // Static method reference; the handler needs no activity state.
        shieldContainer.setOnClickListener(SettingsActivity::onShieldClick);
    }

    private static void onShieldClick(View v) {
        NavigationUtils.openContentShield();
    }

    /**
     * An empty or missing link hides the row; otherwise the link is captured in the click lambda.
     */
    private void initWhatsAppGroup() {
        String whatsAppFansGroupLink = AppConfig.getConfig("whatsapp_fans_group");
        if (TextUtils.isEmpty(whatsAppFansGroupLink)) {
            whatsAppGroupView.setVisibility(View.GONE);
            return;
        }
        whatsAppGroupView.setOnClickListener(view -> onWhatsAppGroupClick(whatsAppFansGroupLink, view));
    }

    /**
     * Reports the click before checking that WhatsApp is installed; if it is not, only a toast
     * shows.
     */
    private void onWhatsAppGroupClick(String whatsAppFansGroupLink, View view) {
        SettingsReporter.reportWhatsappFanGroupClick();
        Analytics.getInstance().logEvent("ugc_setting", "action", "click_feedback_group");
        if (!WhatsAppHelper.isWhatsAppInstalled()) {
            ToastUtils.showShortRes(R.string.share_not_install_whatsapp);
            return;
        }

        Uri uri = Uri.parse(whatsAppFansGroupLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no app can handle the link, the exception is caught and nothing happens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

}
