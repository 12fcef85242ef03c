/*
 * Callback interface with a single method that receives one ShareTypes.ShareChannel value.
 */
package com.uc.vmlite.share;

public interface OnShareChannelListener {
    void onShareChannelSelected(ShareTypes.ShareChannel shareChannel);
}
