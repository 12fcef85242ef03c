package com.uc.vmlite.ui.search.hashtag;

/**
 * type is echoed back to the view.
 */
public interface SearchHashTagModel {
    void request(int type, String keyword, int page);
    void cancel();
}
