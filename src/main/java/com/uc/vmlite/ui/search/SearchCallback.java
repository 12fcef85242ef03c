/*
 * Reports a search request's result or failure along with its keyword.
 */
package com.uc.vmlite.ui.search;

import com.uc.vmlite.network.BaseRequest;

public interface SearchCallback {
    void onSuccess(BaseRequest.Result req, String keyword);
    void onFailure(Exception e, String keyword);
}
