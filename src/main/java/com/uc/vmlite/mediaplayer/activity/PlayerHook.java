/*
 * Empty interface; it declares no methods for implementers to provide.
 */
package com.uc.vmlite.mediaplayer.activity;

public interface PlayerHook {
}
