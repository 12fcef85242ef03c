/*
 * Marker interface with no methods; UGCVideo implements it.
 */
package com.uc.vmlite.ui.ugc;

public interface UGCVideoItem {
}
