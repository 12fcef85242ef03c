/*
 * Receives a keyed download's progress in bytes and its end: success with file path, failure with
 * code, or cancel.
 */
package com.uc.vmlite.download;

public interface DownloadListener {
    void onDownloadProgress(String uniqueKey, long totalSize, long curSize);
    void onDownloadSuccess(String uniqueKey, String path);
    void onDownloadFailed(String uniqueKey, int error, String message);
    void onDownloadCancelled(String uniqueKey);
}
