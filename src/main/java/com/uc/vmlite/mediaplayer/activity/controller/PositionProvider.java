/*
 * Supplies the player's current playback position as a long value.
 */
package com.uc.vmlite.mediaplayer.activity.controller;

public interface PositionProvider {
    long getPosition();
}
