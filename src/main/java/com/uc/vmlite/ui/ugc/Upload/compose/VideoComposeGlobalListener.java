/*
 * Callbacks through which VideoComposeManager reports a queued video's composition starting,
 * progressing, succeeding or failing.
 */
package com.uc.vmlite.ui.ugc.Upload.compose;

import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;

public interface VideoComposeGlobalListener {
    void onFailed(UgcVideoInfo info);

    void onProgress(UgcVideoInfo info);

    void onStart(UgcVideoInfo info);

    void onSuccess(UgcVideoInfo info);
}
