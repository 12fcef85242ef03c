/*
 * Shows the bundled privacy page in a WebView under a title bar whose back button finishes the
 * activity. The title bar must be set up before the web view is loaded, and the page is read from
 * the app's assets rather than the network.
 */
package com.uc.vmlite.ui.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.widgets.header.HeaderView;

public class PrivacyActivity extends BaseActivity {

    private HeaderView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);

        makeTranslucent();

        initWebView();
    }

    /**
     * Only sets up the title bar here: back closes the screen and the title comes from a string
     * resource.
     */
    private void makeTranslucent() {
        titleBar = (HeaderView) findViewById(R.id.title_bar);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(getString(R.string.settings_about_privacy));
    }

    private void initWebView() {
        WebView webView = (WebView) findViewById(R.id.wb_privacy);
        WebSettings settings = webView.getSettings();

        //自适应手机
        settings.setLoadWithOverviewMode(true);
        // Together with the overview-mode setting, this lays out the page for a wide viewport and
        // then zooms out so it fits the screen width.
        settings.setUseWideViewPort(true);

        // Color 0 is fully transparent, so the layout's background shows behind the page.
        webView.setBackgroundColor(0);

        // Loaded from the APK's asset folder, so the page works offline.
        String url = "file:///android_asset/www/privacy.html";
        webView.loadUrl(url);
    }
}
