package com.uc.vmlite.ui.ugc.im.callback;

/**
 * Handed to an ImMessageSender with each message or conversation it sends; told on the main thread
 * whether the chat server took it.
 */
public interface SendCallback {

    void onSuccess();

    /** The server refused it, with its reason, or could not be reached. */
    void onFailure(String reason);
}
