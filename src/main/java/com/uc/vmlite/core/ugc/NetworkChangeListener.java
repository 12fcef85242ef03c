/*
 * Callback for network state changes, called only when the state differs.
 */
package com.uc.vmlite.core.ugc;

public interface NetworkChangeListener {
    void onNetworkChanged(NetworkState oldNetworkState, NetworkState newNetworkState);
}
