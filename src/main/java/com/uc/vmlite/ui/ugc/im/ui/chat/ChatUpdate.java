/*
 * One change for ChatView.updateChat: a type code, a target index and messages.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat;

import com.uc.vmlite.ui.ugc.im.model.ImMessage;

import java.util.List;

public class ChatUpdate {

    public int type;
    public int position;
    public List<ImMessage> messages;
}
