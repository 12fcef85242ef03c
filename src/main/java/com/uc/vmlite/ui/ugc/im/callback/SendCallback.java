package com.uc.vmlite.ui.ugc.im.callback;

/**
 * Handed to an ImMessageSender with each message or conversation it sends. No sender in this program
 * calls it back yet, so it declares no answers.
 */
public interface SendCallback {
}
