/*
 * Full-screen activity that plays a video page in a WebView, loading the url passed in the intent
 * extra "url". onCreate sets the layout and wires the back button to finish. It then creates the
 * WebView, configures it and adds it to the frame container before loading the page. The WebView
 * is detached and destroyed in onDestroy.
 */
package com.uc.vmlite.ui.ugc.channel;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseFragmentActivity;

//网页播放器
public class VideoPlayerWebViewActivity extends BaseFragmentActivity {

    private String url;
    private WebView webView;
    private FrameLayout container;
    private ImageView backButton;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    public VideoPlayerWebViewActivity() {
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        };

        webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEdgeModeFull();
        // The url must be read before loadWebPage, which loads it as soon as the WebView exists.
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_videoplayer_webview);
        initViews();
        loadWebPage();
    }

    //返回按钮
    private void initViews() {
        container = findViewById(R.id.frameLayout);
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    //加载网页
    private void loadWebPage() {
        boolean isNewClientOk;
        // If creating the WebView throws, no page is shown and the rest of the setup is skipped.
        try {
            webView = new WebView(this);
            isNewClientOk = true;
        } catch (Exception e) {
            webView = null;
            isNewClientOk = false;

        }
        if (!isNewClientOk || null == webView) {
            return;
        }

        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(webChromeClient);


        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Index 0 puts the WebView beneath any children already in the container, so those are
        // drawn above it.
        container.addView(webView, 0);
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    /**
     * The null check covers the case where creation failed in loadWebPage. The view is removed
     * from the container before it is destroyed, and the field is then cleared.
     */
    private void releaseWebView() {
        if (null != webView) {
            container.removeView(webView);
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
