package com.elverix.falcon2.base;

/**
 * Receives the engine's face detection results.
 */
public interface OnDetectListener {
}
