/*
 * Hosts a web feedback page in a WebView. The base feedback URL is extended with a query string of
 * device and app details, then loaded with JavaScript and DOM storage enabled, and a loading view
 * shows while each page loads. When the page asks for a file, the WebChromeClient stores the
 * callback and opens an image picker; onActivityResult hands the pick to the stored callback once
 * and then clears it. The WebView is destroyed along with the activity.
 */
package com.uc.vmlite.ui.me;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.manager.FeedbackUrlBuilder;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.utils.KeyboardUtils;
import com.uc.vmlite.widgets.header.HeaderView;

import java.net.URLEncoder;

public class FeedbackNewActivity extends BaseActivity {

    /**
     * Request code that ties the image picker result back to onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 10000;

    private HeaderView headerView;
    private Context context;
    /**
     * Resolved when the activity is constructed; makeTranslucent appends the query string before
     * initWebView loads the URL.
     */
    private String url = ApiUrls.resolveHost(FeedbackUrlBuilder.feedbackUrl);
    private WebView webView;
    private ValueCallback<Uri> filePathCallback;
    /**
     * Holds the page's pending file request between onShowFileChooser and onActivityResult, and is
     * null when no request is pending.
     */
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_new_activity);
        context = this;
        loadingView = findViewById(R.id.loadingProgressBar);
        // Must run before initWebView, which loads url in whatever form it has at that moment.
        makeTranslucent();
        initHeader();
        initWebView();
    }

    private void makeTranslucent() {
        // These default to empty, so a failure in the try block still yields a well-formed query
        // with empty mi and ss values.
        String encodedModel = "";
        String encodedResolution = "";
        try {
            // Only the model is URL-encoded; the other values are appended as AppConfig returns
            // them. The resolution is width, "x", height, so 720 and 1280 give 720x1280.
            encodedModel = URLEncoder.encode(Build.MODEL, "UTF8");
            encodedResolution = AppConfig.getConfig("screen_width") + "x" + AppConfig.getConfig("screen_height");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String clientId = AppConfig.getConfig("clientid");
        String appId = AppConfig.getConfig("appid");
        String networkType = AppConfig.getConfig("network_type");
        String appVer = AppConfig.getConfig("appver");
        String feedbackParams = "?instance=Elverix_Client&pf=145"
                + "&uc_param_str=einibicppfmivefrlantcunwsssvjbktchnnsnddds"
                + "&la=en"
                + "&sn=" + clientId
                + "&ch=" + appId
                + "&fr=android"
                + "&mi=" + encodedModel
                + "&nt=" + networkType
                + "&ss=" + encodedResolution
                + "&ve=" + appVer;
        url = url + feedbackParams;
    }

    private void initHeader() {
        headerView = findViewById(R.id.title_bar);
        headerView.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtils.hideActivityKeyboard((Activity) context);
                finish();
            }
        });
        headerView.setTitle(getString(R.string.me_page_feedback));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = findViewById(R.id.wb_fb);
        WebSettings webSettings = webView.getSettings();
        // Zoom is allowed but without on-screen controls; the wide viewport with overview mode
        // makes the page start fitted to the screen width.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }

            // Every link is loaded in this same WebView, and returning true stops the default
            // handling of the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                FeedbackNewActivity.this.filePathCallbackLollipop = filePathCallback;
                FeedbackNewActivity.this.openFileChooser();
                return true;
            }
        });
        webView.loadUrl(url);
    }
    
    // WebView 选择图片文件处理
    private void openFileChooser() {
        try {
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for image content that can be opened
            // as a stream, and the chooser lets the user pick which app supplies it.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            Intent chooser = Intent.createChooser(intent, "Image Chooser");
            startActivityForResult(chooser, FILECHOOSER_RESULTCODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The single-Uri result is used only for the older callback; the array callback builds its
        // own result from the intent.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (filePathCallback != null || filePathCallbackLollipop != null) {
                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                if(filePathCallbackLollipop != null) {
                    deliverLollipopFileResult(requestCode, resultCode, intent);

                } else if(filePathCallback != null) {
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }
            }
        }
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void deliverLollipopFileResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or a missing intent delivers null, which the WebView treats as a
        // cancelled request.
        if (requestCode == FILECHOOSER_RESULTCODE && filePathCallbackLollipop != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData items = intent.getClipData();
                    // ClipData carries a multi-item selection, so three picked images give a
                    // three-element array.
                    if (items != null) {
                        results = new Uri[items.getItemCount()];
                        for (int i = 0; i < items.getItemCount(); i++) {
                            ClipData.Item item = items.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // When the intent also carries a data string, a single-element array with that
                    // Uri replaces any array built from ClipData.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallbackLollipop.onReceiveValue(results);
            // Cleared after answering so the callback is used only once; the next chooser request
            // stores a fresh one.
            filePathCallbackLollipop = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // destroy releases the WebView's resources, and nulling the field keeps anything from
            // using the destroyed view afterwards.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
