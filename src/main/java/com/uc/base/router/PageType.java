/*
 * Page kinds whose tag strings openByType compares against its pageType argument. Several tags
 * equal DeepLink's type query values.
 */
package com.uc.base.router;

public enum PageType {
    webview("webview"),
    hashtagCreate("hashtag_create"),
    hashtag("hashtag"),
    activity("activity"),
    operation("operation"),
    mytopic("mytopic"),
    personal("personal"),
    record("ugc_record"),
    video("ugc_video");

    public String tag = null;

    PageType(String tag) {
        this.tag = tag;
    }
}
