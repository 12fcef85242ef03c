/*
 * A URLSpan whose click first tries in-app handlers and falls back to URLSpan's default click. The
 * URL prefix picks the route. Elverix jump links go to DeepLink.openByType with their type and
 * info query values. Links starting with http open an in-app web view when openHttpInApp is set.
 * Tudoo jump links go to DeepLink.openDeepLink. If no prefix matches, or the chosen DeepLink call
 * returns false, super.onClick runs.
 */
package com.uc.vmlite.ui.ugc.im.ui.richtext;

import android.net.Uri;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import com.uc.base.router.DeepLink;
import com.uc.vmlite.manager.NavigationUtils;

public class CustomURLSpan extends URLSpan {

    /**
     * When false, http links skip the in-app web view and reach the default click. The
     * one-argument constructor sets it to true.
     */
    private boolean openHttpInApp;

    public CustomURLSpan(String url) {
        this(url, true);
    }

    public CustomURLSpan(String url, boolean openHttpInApp) {
        super(url);
        this.openHttpInApp = openHttpInApp;
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        boolean handle = false;
        // A elverix jump link needs both "type" and "info" to be non-empty after decoding. If either
        // is missing, handle stays false and the default click runs.
        if (url.startsWith("elverix://jump?")) {
            Uri uri = Uri.parse(url);
            String type = "";
            String typeParam = uri.getQueryParameter("type");
            if (!TextUtils.isEmpty(typeParam)) {
                type = typeParam;
            }
            String info = "";
            String infoParam = uri.getQueryParameter("info");
            if (!TextUtils.isEmpty(infoParam)) {
                info = infoParam;
            }
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(info)) {
                handle = DeepLink.openByType(widget.getContext(), type, info, "span");
            }
        } else if (url.startsWith("http") && openHttpInApp) {
            NavigationUtils.openUgcWebView(widget.getContext(), url, "", "", false, "span");
            // Counted as handled without checking any result, so the default click never runs for
            // in-app http links.
            handle = true;
        } else if (url.startsWith("tudoo://jump?")) {
            handle = DeepLink.openDeepLink(widget.getContext(), url, "span");
        }

        if (!handle) {
            super.onClick(widget);
        }
    }
}
