package com.uc.vmlite.ui.search.hashtag;

/**
 * keyColumn carries the search keyword, and type is echoed back to the view.
 */
public interface SearchHashTagModel {
    void request(int type, String keyColumn, int page);
    void cancel();
}
