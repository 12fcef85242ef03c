package com.uc.vmlite.ui.ugc;

import android.arch.lifecycle.j;

/**
 * UGCVideo keeps this in a transient field and rebuilds it in readObject.
 */
public class UGCVideoLiveData {

    public transient j<String> adUrl = new j<>();
    public transient j<Boolean> liked = new j<>();
    public transient j<String> shareNum = new j<>();
    public transient j<String> ugcStatus = new j<>();
}
