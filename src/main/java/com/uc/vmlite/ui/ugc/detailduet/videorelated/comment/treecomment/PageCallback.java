/*
 * Receives one loaded page with its status details, or the failure.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment;

public interface PageCallback<K> {

    void onPageLoaded(int fromType, int status, int cacheTime, K data, boolean hasMoreComment);

    void onPageError(Exception e);
}
