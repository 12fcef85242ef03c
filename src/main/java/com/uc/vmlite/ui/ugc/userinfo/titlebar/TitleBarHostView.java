/*
 * Renders the title bar on the user's own profile. It holds back and settings buttons, the user's
 * name, a settings red tip, a divider, an activity icon, and a language entry showing the current
 * language's initial. Back, settings and activity-icon clicks go to a HostTitleBarListener, while
 * the language entry is handled here by opening a LanguageDialogController. The view registers
 * with LanguageManager at construction, and onLanguageChanged refreshes the initial whenever the
 * language changes.
 */
package com.uc.vmlite.ui.ugc.userinfo.titlebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.R;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.language.LanguageListener;
import com.uc.vmlite.language.LanguageManager;
import com.uc.vmlite.ui.ugc.language.LanguageDialogController;
import com.uc.vmlite.ui.ugc.language.LanguageHelper;
import com.uc.vmlite.ui.ugc.language.LanguageStats;
import com.uc.vmlite.ui.ugc.language.LanguageTracker;
import com.uc.vmlite.utils.ImageLoaderManager;

public class TitleBarHostView extends FrameLayout implements View.OnClickListener, LanguageListener {
    private Context context;
    private TextView userNameView;
    private View redTipView;
    private View dividerView;
    private ImageView backView;
    private ImageView settingView;
    private ImageView languageIconView;
    private ImageView activityIconView;
    private TextView languageTextView;
    private HostTitleBarListener listener;
    /**
     * Created on the first language click and reused afterwards; stays null until then.
     */
    private LanguageDialogController languageDialog;

    @Override
    public void onLanguageChanged() {
        refreshLanguageText();
    }

    /**
     * Does nothing if the language selector was never opened.
     */
    public void hideLanguage() {
        if (languageDialog != null) {
            languageDialog.dismiss();
        }
    }

    public interface HostTitleBarListener {
        void onBackClick();

        void onSettingClick();

        void onActivityIconClick();
    }

    public TitleBarHostView(Context context, HostTitleBarListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        // Views must be looked up before the language text is filled and listeners are attached,
        // since both steps use those fields.
        initViews();
        refreshLanguageText();
        bindListeners();
    }

    public void bindUserDetail(UGCUserDetail userDetail) {
        userNameView.setText(userDetail.mUserName);
    }

    /**
     * Shown through HostTitleBarPresenter.showHint and hidden again by a settings click.
     */
    public void showRedTip() {
        redTipView.setVisibility(View.VISIBLE);
    }

    public void updateScrollProgress(int scrollY, int total) {
        // The divider shows once scrolled, and the name fades in by scrollY over total, e.g. 30 of
        // 120 gives alpha 0.25.
        dividerView.setVisibility(scrollY == 0 ? View.GONE : View.VISIBLE);
        userNameView.setVisibility(View.VISIBLE);
        userNameView.setAlpha(scrollY * 1f / total);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.user_info_host_titlebar,
                this, true);
        backView = (ImageView) findViewById(R.id.iv_host_user_back);
        settingView = (ImageView) findViewById(R.id.iv_host_setting);
        userNameView = (TextView) findViewById(R.id.tv_host_user_name);
        redTipView = findViewById(R.id.settings_red_tip);
        dividerView = findViewById(R.id.title_bar_divider);
        languageIconView = (ImageView) findViewById(R.id.iv_language_setting);
        languageTextView = (TextView) findViewById(R.id.tv_language_setting);
        activityIconView = (ImageView) findViewById(R.id.iv_activity_icon);
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        activityIconView.setOnClickListener(this);
        languageIconView.setOnClickListener(this);
        // Registers this view so onLanguageChanged is called on language changes.
        LanguageManager.getInstance().addListener(this);
    }

    public void loadAvatar(String url) {
        // Makes the activity icon visible before loading the image from url with the default
        // display options.
        activityIconView.setVisibility(VISIBLE);
        DisplayImageOptions options = ImageLoaderManager.createDefaultOptions();
        ImageLoaderManager.getInstance().displayImage2(url, activityIconView, options);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_host_user_back:
                listener.onBackClick();
                break;
            case R.id.iv_host_setting:
                listener.onSettingClick();
                // The red tip is hidden after the listener has handled the settings click.
                redTipView.setVisibility(GONE);
                break;
            case R.id.iv_language_setting:
                showLanguageSelector();
                break;
            case R.id.iv_activity_icon:
                listener.onActivityIconClick();
                break;
            default:
                break;
        }
    }

    private void showLanguageSelector() {
        if (languageDialog == null) {
            languageDialog = new LanguageDialogController(context);
        }
        languageDialog.show();
        // Each opening reports the entrance click to both LanguageStats and LanguageTracker.
        LanguageStats.reportEntranceClick();
        LanguageTracker.trackDefaultClick();
    }

    private void refreshLanguageText() {
        languageTextView.setText(LanguageHelper.getCurrentLanguageInitial());
    }
}
