/*
 * Shows a web page inside a JS-bridge web view with a header bar, a progress bar and an optional
 * share button. start packs url, id, title and share flag into the intent; makeTranslucent copies
 * them into fields on create and on each new intent, and setupWebView then loads the url, fetches
 * a url for the id through WebviewRequest, or finishes when it has neither. Once a url is loading,
 * initBridge registers this activity as the bridge's JsResultCallback, so the page can toggle the
 * share button and set the title through onResult. The progress bar is driven by onProgressChanged
 * and fadeOutProgress, and image uploads go through openFileChooser and onActivityResult.
 */
package com.uc.vmlite.ui.ugc.topic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.uc.jsbridge.BridgeWebView;
import com.uc.jsbridge.BridgeWebViewClient;
import com.uc.jsbridge.JsMessageHandler;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.jsapi.JsBridgeHandler;
import com.uc.vmlite.jsapi.JsResultCallback;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.m.request.WebviewRequest;
import com.uc.vmlite.share.ShareConfig;
import com.uc.vmlite.share.ShareHelper;
import com.uc.vmlite.share.ShareHelper2;
import com.uc.vmlite.share.ShareTypes;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.widgets.header.HeaderView;

import org.json.JSONException;
import org.json.JSONObject;

public class UGCWebViewActivity extends BaseActivity implements JsResultCallback {
    private HeaderView headerView;
    /**
     * Bar value read at the latest progress callback; animateProgress starts from it.
     */
    private int lastProgress;
    /**
     * Set at the first 100% report and cleared when the fade ends, so each page load fades out
     * once.
     */
    private boolean loadFinished = false;
    /**
     * Pending id lookup, cancelled in onDestroy.
     */
    private BaseRequest request;
    private JsBridgeHandler bridgeHelper;
    private ValueCallback<Uri> fileCallback;
    /**
     * Held from onShowFileChooser until onActivityResult answers it, then cleared so each request
     * is answered once.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ProgressBar progressBar;
    private BridgeWebView webView;
    private String title;
    private boolean showShare;
    private String url;
    private String webId;

    public static void start(Context context, String url, String webId, String title, boolean showShare, String refer) {
        if (context != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, UGCWebViewActivity.class);
            intent.putExtra("web_url", url);
            intent.putExtra("web_id", webId);
            intent.putExtra("web_title", title);
            intent.putExtra("web_show_share", showShare);
            context.startActivity(intent);
            // refer goes only to this analytics event, not into the intent.
            Analytics.getInstance().logEvent("ugc_web_view", "action", "enter_webview", "uid", UgcFeedParser.getCurrentUid(), "type", "url", "value", url, "refer", refer);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first intent and makeTranslucent
        // would read stale extras.
        setIntent(intent);
        makeTranslucent();
        // Views from onCreate are reused; only the fields, clients and loaded page change.
        setupWebView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        makeTranslucent();
        initViews();
        setupWebView();
    }

    private void makeTranslucent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                this.title = bundle.getString("web_title", "");
                this.url = bundle.getString("web_url", "");
                this.webId = bundle.getString("web_id", "");
                // A missing share flag reads as false.
                this.showShare = bundle.getBoolean("web_show_share");
            }
        }
    }

    private void initViews() {
        this.headerView = (HeaderView) findViewById(R.id.title_bar);
        this.headerView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Header back mirrors onBackPressed: step back through web history first, and
                // finish only when there is none.
                if (UGCWebViewActivity.this.webView == null || !UGCWebViewActivity.this.webView.canGoBack()) {
                    UGCWebViewActivity.this.finish();
                } else {
                    UGCWebViewActivity.this.webView.goBack();
                }
            }
        });
        this.headerView.setTitle(this.title);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.webView = (BridgeWebView) findViewById(R.id.wb_fb);
    }

    @Override
    public void onBackPressed() {
        if (this.webView == null || !this.webView.canGoBack()) {
            super.onBackPressed();
        } else {
            this.webView.goBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (this.fileCallback != null || this.filePathCallback != null) {
                    // Null when the picker was cancelled or returned no intent.
                    Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                    // The array callback from onShowFileChooser takes priority and is answered in
                    // handleFileResult; the single-Uri callback gets the plain result.
                    if (this.filePathCallback != null) {
                        handleFileResult(requestCode, resultCode, data);
                        return;
                    } else if (this.fileCallback != null) {
                        this.fileCallback.onReceiveValue(result);
                        this.fileCallback = null;
                        return;
                    } else {
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && this.filePathCallback != null) {
            Uri[] selectedFiles = null;
            // A cancelled or empty result answers with null.
            if (!(resultCode != RESULT_OK || data == null)) {
                String selectedFile = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    selectedFiles = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        selectedFiles[i] = item.getUri();
                    }
                }
                // A data string replaces the ClipData list: 3 clip items plus a data string give a
                // one-element array, while with no data string all 3 are kept.
                if (selectedFile != null) {
                    selectedFiles = new Uri[]{Uri.parse(selectedFile)};
                }
            }
            this.filePathCallback.onReceiveValue(selectedFiles);
            // Cleared so the same callback is never answered twice.
            this.filePathCallback = null;
        }
    }

    private void setupWebView() {
        WebSettings settings = this.webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays the page out at its own width and zooms out to fit
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // JavaScript is needed for the bridge handlers and callHandler.
        settings.setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new BridgeWebViewClient(this.webView) {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                // Shows the bar fully opaque at each page start, undoing any earlier fade.
                UGCWebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
                UGCWebViewActivity.this.progressBar.setAlpha(1.0f);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Recorded before animating so the next animation starts from where the bar is
                // now.
                UGCWebViewActivity.this.lastProgress = UGCWebViewActivity.this.progressBar.getProgress();
                // Below 100, or 100 again after the first one, only animates: reports 30, 70, 100,
                // 100 animate to 30 and 70, jump to 100 and fade, then animate to 100 once more.
                if (newProgress < 100 || UGCWebViewActivity.this.loadFinished) {
                    UGCWebViewActivity.this.animateProgress(newProgress);
                    return;
                }
                UGCWebViewActivity.this.loadFinished = true;
                UGCWebViewActivity.this.progressBar.setProgress(newProgress);
                UGCWebViewActivity.this.fadeOutProgress(UGCWebViewActivity.this.progressBar.getProgress());
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title is used only when no title came from the intent, the fetch or the
                // bridge.
                if (TextUtils.isEmpty(UGCWebViewActivity.this.title)) {
                    UGCWebViewActivity.this.title = title;
                    UGCWebViewActivity.this.headerView.setTitle(UGCWebViewActivity.this.title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                UGCWebViewActivity.this.filePathCallback = filePathCallback;
                UGCWebViewActivity.this.openFileChooser();
                // Returning true tells the web view that the app will answer filePathCallback.
                return true;
            }
        });
        // A url wins over an id; with neither, the activity closes.
        if (!TextUtils.isEmpty(this.url)) {
            this.webView.loadUrl(this.url);
            initBridge();
        } else if (TextUtils.isEmpty(this.webId)) {
            finish();
        } else {
            // Shown by hand since no page load starts until the lookup returns.
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setAlpha(1.0f);
            this.request = WebviewRequest.fetchWebview(this.webId, new BaseRequest.Callback2() {
                @Override
                public void onSuccess(BaseRequest.Result result) {
                    // Skips all UI work once the activity is finishing.
                    if (!UGCWebViewActivity.this.isFinishing()) {
                        // Any exception here, such as data that is not a UGCVideo, is swallowed
                        // and leaves the bar as it is.
                        try {
                            if (result == null || result.statusCode != 1 || result.data == null) {
                                UGCWebViewActivity.this.fadeOutProgress(UGCWebViewActivity.this.progressBar.getProgress());
                                return;
                            }
                            UGCVideo video = (UGCVideo) result.data;
                            // The server url and title overwrite the fields; an empty title stays
                            // empty, so onReceivedTitle can still fill the header later.
                            UGCWebViewActivity.this.url = video.getUrl();
                            UGCWebViewActivity.this.title = video.getTitle();
                            if (!TextUtils.isEmpty(UGCWebViewActivity.this.url)) {
                                // The bridge and share button are set up only when there is a url
                                // to load.
                                UGCWebViewActivity.this.webView.loadUrl(UGCWebViewActivity.this.url);
                                UGCWebViewActivity.this.initBridge();
                            }
                            if (!TextUtils.isEmpty(UGCWebViewActivity.this.title)) {
                                UGCWebViewActivity.this.headerView.setTitle(UGCWebViewActivity.this.title);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (!UGCWebViewActivity.this.isFinishing()) {
                        UGCWebViewActivity.this.fadeOutProgress(UGCWebViewActivity.this.progressBar.getProgress());
                    }
                }
            }).execute();
        }
    }

    private void openFileChooser() {
        // Asks for any openable image; request code 1 is the one onActivityResult handles.
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 1);
    }

    private void initBridge() {
        // A new handler is made for each loaded url and registered with this activity as result
        // callback, so page events reach onResult.
        this.bridgeHelper = new JsBridgeHandler(this);
        this.bridgeHelper.register(this.webView, this);
        setupShareButton();
    }

    private void setupShareButton() {
        if (this.showShare) {
            // Inflates the share icon into the header's right side; this runs again on every
            // initBridge and on every true ugc_share_show.
            this.headerView.setRightLayout(R.layout.view_share);
            this.headerView.findViewById(R.id.header_share_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String whatsappShare = AppConfig.getConfig("config_profile_share_url");
                    // Default action until the page answers: share the configured url as text to
                    // one fixed app package, or do nothing when that config is empty.
                    if (!StringUtils.isEmpty(whatsappShare)) {
                        ShareHelper2.shareTextToApp(UGCWebViewActivity.this.getApplicationContext(), whatsappShare, "com.whatsapp");
                    }
                }
            });
            // Asks the page for share data; a reply replaces the default click with the full share
            // dialog.
            this.webView.callHandler("ugc_share_from_native", "", new JsMessageHandler() {
                @Override
                public void onCallBack(String data) {
                    try {
                        // Malformed JSON is ignored and the default click stays.
                        JSONObject jsonObject = new JSONObject(data);
                        // optString gives an empty string for missing keys, so a partial reply
                        // still builds a dialog.
                        final String href = jsonObject.optString("href");
                        final String fbDescr = jsonObject.optString("fbdescr");
                        final String twitterDescr = jsonObject.optString("twitterdescr");
                        final String othersDescr = jsonObject.optString("othersdescr");
                        UGCWebViewActivity.this.headerView.findViewById(R.id.header_share_img).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShareHelper shareHelper = new ShareHelper(UGCWebViewActivity.this, ShareConfig.builder().setShareType(ShareTypes.ShareContentType.webview).setShareFrom("ugc_webview").setShareLink(href).setDescFB(fbDescr).setDescTwitter(twitterDescr).setDescOther(othersDescr).build());
                                shareHelper.showDialog();
                            }
                        });
                    } catch (JSONException e) {
                    }
                }
            });
            return;
        }
        // Share flag off: the right header area is hidden.
        this.headerView.hideRightLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Flags the pending id lookup as cancelled.
            if (this.request != null) {
                this.request.setCancelled(true);
            }
            if (this.webView != null) {
                // Clients are detached first so no page callbacks reach this finishing activity
                // during teardown.
                this.webView.setWebViewClient(null);
                this.webView.setWebChromeClient(null);
                // The page is blanked and history cleared before the view is detached from its
                // parent and destroyed; a web view should be out of the view tree before destroy.
                this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                this.webView.clearHistory();
                ((ViewGroup) this.webView.getParent()).removeView(this.webView);
                this.webView.destroy();
                this.webView = null;
            }
        } catch (Exception e) {
            // Teardown errors are printed, not rethrown.
            e.printStackTrace();
        }
    }

    private void animateProgress(int newProgress) {
        // Slides from lastProgress to the new value over 300 ms, slowing toward the end.
        ObjectAnimator animator = ObjectAnimator.ofInt(this.progressBar, "progress", new int[]{this.lastProgress, newProgress});
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private void fadeOutProgress(final int progress) {
        // Fades the bar over 1500 ms while filling it to 100.
        ValueAnimator fadeOutAnimator = ObjectAnimator.ofFloat(this.progressBar, "alpha", new float[]{1.0f, 0.0f});
        fadeOutAnimator.setDuration(1500);
        fadeOutAnimator.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float fraction = animator.getAnimatedFraction();
                int offset = 100 - progress;
                // progress + (100 - progress) * fraction: starting from 40, halfway through the
                // fade the bar shows 40 + 60 * 0.5 = 70.
                UGCWebViewActivity.this.progressBar.setProgress((int) (((float) progress) + (((float) offset) * fraction)));
            }
        });
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reset so the next page starts from an empty, hidden bar and can fade again.
                UGCWebViewActivity.this.progressBar.setProgress(0);
                UGCWebViewActivity.this.progressBar.setVisibility(View.GONE);
                UGCWebViewActivity.this.loadFinished = false;
            }
        });
        fadeOutAnimator.start();
    }

    @Override
    public void onResult(String eventName, Object obj) {
        // ugc_share_show with a Boolean toggles the share button; ugc_title with a String sets the
        // header title; anything else is ignored.
        if ("ugc_share_show".equals(eventName)) {
            if (obj instanceof Boolean) {
                this.showShare = ((Boolean) obj).booleanValue();
                setupShareButton();
            }
        } else if ("ugc_title".equals(eventName) && (obj instanceof String)) {
            this.title = (String) obj;
            this.headerView.setTitle(this.title);
        }
    }
}
