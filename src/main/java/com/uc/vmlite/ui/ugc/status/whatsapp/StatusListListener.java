/*
 * Listener that receives a whole loaded list of UGCVideo status items in one call.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.List;

public interface StatusListListener {

    void onStatusListLoaded(List<UGCVideo> items);
}
