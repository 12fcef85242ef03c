package com.uc.jsbridge;

/**
 * Stand-in for the maker's JS bridge SDK: hands the answer of a native handler back to the page.
 */
public interface JsCallback {
    void onCallback(String data);
}
