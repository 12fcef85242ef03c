/*
 * Connection states reported to listeners; the first means no connected network.
 */
package com.uc.vmlite.core.ugc;

public enum NetworkState {
    
    NetworkUnavailable,
    ConnectedMobile,
    ConnectedWifi,
    ConnectedOther;
}
