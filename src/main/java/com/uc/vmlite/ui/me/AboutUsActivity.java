/*
 * Shows the app version and links to the privacy policy, the terms of use and a website, and hides
 * a debug entry behind timed taps. The title and the app icon handlers share lastClickTime and
 * clickCount: a tap under 600 ms after the previous one raises the count, and a slower tap resets
 * it to zero. At a count of six, the title reveals the debug text and the icon shows a toast. Once
 * the count is at least six, a tap on the version text within 3000 ms of the last counted tap
 * opens a password dialog. A matching password starts DebugActivity.
 */
package com.uc.vmlite.ui.me;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.widgets.header.HeaderView;

/**
 * 关于我们
 *
 */
public class AboutUsActivity extends BaseActivity {
    private HeaderView headerView;
    private TextView versionView;
    private TextView termsOfUseView;
    /**
     * Uptime of the latest tap on the title or the icon. Both of those handlers overwrite it,
     * while the version tap only reads it.
     */
    private long lastClickTime;
    /**
     * Counts the quick taps that follow the first tap of a run. The title and the icon add to the
     * same counter, so their taps can be mixed in one run.
     */
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        setContentView(R.layout.about_us_activity);
        initHeader();
        initContent();
    }

    private void initHeader() {
        headerView = (HeaderView) findViewById(R.id.title_bar);
        headerView.setBackgroundColor(getResources().getColor(R.color.transparent));
        headerView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerView.setTitle(getString(R.string.settings_about_us));
        headerView.findViewById(R.id.title_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long time = SystemClock.uptimeMillis();
                long delta = time - lastClickTime;
                lastClickTime = time;
                // Example with taps at 0, 500, 1000 … 3000 ms: the first tap only stamps the time,
                // and each of the next six raises the count, reaching 6 on the seventh tap.
                if (delta < 600) {
                    clickCount++;
                    // The test is equality, so this runs once per run. Further quick taps push the
                    // count past 6 without calling it again.
                    if (6 == clickCount) { //连续点击六次显示调试信息
                        makeTranslucent();
                    }
                } else {
                    clickCount = 0;
                }
            }
        });
    }

    private void initContent() {
        //App version
        versionView = (TextView) findViewById(R.id.appVersion);
        String version = AppConfig.getConfig("appver");
        versionView.setText("Ver." + version);

        // In debug mode the debug text is shown at once, with no tapping needed.
        if (AppConfig.debugMode) {
            makeTranslucent();
        }

        //Open privacy policy
        TextView privacyView = (TextView) findViewById(R.id.appPrivacy);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacy();
            }
        });

        //Open official website
        Button websiteView = (Button) findViewById(R.id.appWebsite);
        websiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while starting the viewer, such as no app handling the intent, is
                // caught and printed, so the tap then does nothing.
                try {
                    Uri uri = Uri.parse("");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView ivApp = (ImageView) findViewById(R.id.ivApp);
        ivApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDebugTap();
            }
        });

        // This is the same view as versionView, which gains a second role as the way into the
        // password dialog.
        View modelCheckView = findViewById(R.id.appVersion);
        modelCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tap neither stamps lastClickTime nor changes clickCount. Every tap on the
                // version within the 3000 ms window opens another dialog.
                if (6 <= AboutUsActivity.this.clickCount) {
                    long time = SystemClock.uptimeMillis();
                    long delta = time - AboutUsActivity.this.lastClickTime;
                    if (delta < 3000) {
                        showDebugPasswordDialog();
                    }
                }

            }
        });

        termsOfUseView = (TextView) findViewById(R.id.tvTermsOfUse);
        termsOfUseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, TermsOfUseActivity.class);
                AboutUsActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Reveals the hidden debug TextView with two lines: the appid followed by the version code and
     * country in brackets, then the "utdid" config value.
     */
    void makeTranslucent() {
        TextView debugView = (TextView) findViewById(R.id.appDebug);
        debugView.setVisibility(View.VISIBLE);
        String appid = AppConfig.getConfig("appid");
        String country = AppConfig.getConfig("country");
        String utid = AppConfig.getConfig("utdid");
        String text = "appid: " + appid + "(" + DeviceUtils.getVersionCode(this) + "," + country + ")\n";
        text += "id: " + utid;
        debugView.setText(text);
    }

    private void openPrivacy() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        startActivity(intent);
    }

    //统计Debug
    private void countDebugTap() {
        // Uses the same counting rule and shared state as the title tap, but at six it only shows
        // a toast. This run is what arms the version tap.
        long time = SystemClock.uptimeMillis();
        long delta = time - lastClickTime;
        lastClickTime = time;
        if (delta < 600) {
            clickCount++;
            if (6 == clickCount) { //连续点击六次给出提示
                ToastUtils.showShort("Debug view about to be opened!");
            }
        } else {
            clickCount = 0;
        }
    }

    private void showDebugPasswordDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.debug_model_check_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.DialogTransparent);
        // The dialog can be closed with back or by touching outside it, and neither of these
        // starts anything.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        final EditText etPassword = view.findViewById(R.id.password);
        TextView btnLeft = view.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView btnRight = view.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enc = etPassword.getText().toString();
                // Empty input skips the check entirely and falls through to dismiss.
                if (!TextUtils.isEmpty(enc)) {
                    // The typed text is encrypted and compared with the stored config value. An
                    // empty cipher result counts as no match.
                    String password = AesCipher.encrypt(enc);
                    if (!TextUtils.isEmpty(password)) {
                        String modelKey = AppConfig.getConfig("debug_model_keys");
                        // Line breaks are removed from the cipher text before the exact comparison
                        // with the config value.
                        password = password.replace("\n", "");
                        if (password.equals(modelKey)) {
                            startActivity(new Intent(AboutUsActivity.this, DebugActivity.class));
                        }
                    }
                }
                // The dialog is dismissed whether or not the password matched, so a retry needs
                // another version tap inside the window.
                dialog.dismiss();
            }
        });
        // The window size and gravity are set before show: full width, height fitted to the
        // content, and centred.
        Window wnd = dialog.getWindow();
        WindowManager.LayoutParams lp = wnd.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wnd.setGravity(Gravity.CENTER);
        wnd.setAttributes(lp);
        dialog.show();
    }

}
