package com.elverix.falcon2.base;

/**
 * Receives the engine's voice level for effects that react to sound.
 */
public interface OnVoiceListener {
}
