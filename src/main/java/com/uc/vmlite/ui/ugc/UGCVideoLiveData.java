/*
 * Observable holders for one video's like count, liked state, share number and download count;
 * UGCVideo posts to them from its setters and after deserialization.
 */
package com.uc.vmlite.ui.ugc;

import android.arch.lifecycle.MutableLiveData;

public class UGCVideoLiveData {

    public transient MutableLiveData<String> likeCount = new MutableLiveData<>();
    public transient MutableLiveData<Boolean> liked = new MutableLiveData<>();
    public transient MutableLiveData<String> shareNum = new MutableLiveData<>();
    public transient MutableLiveData<String> downloadCount = new MutableLiveData<>();
}
