package com.uc.webview.export;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's web view SDK (its WebView): Android's own WebView, which also hands each
 * scroll to coreOnScrollChanged, the hook that subclasses override.
 */
public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        coreOnScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Called with the new and old scroll offsets after each scroll.
     */
    public void coreOnScrollChanged(int l, int t, int oldl, int oldt) {
    }
}
