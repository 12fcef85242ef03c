package com.uc.vmlite.ui.ugc.im.ui.chatlist.item;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The row that groups the chats of strangers. Its avatar is an app resource named by an
 * android.resource URI, which the view shows itself; any other avatar goes through the loader.
 */
public class StrangerItem extends SimpleChatListItem {

    public StrangerItem(Context context) {
        super(context);
    }

    @Override
    protected void bindAvatar(String url, DisplayImageOptions options) {
        if (url != null && url.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
            avatarView.setImageURI(Uri.parse(url));
        } else {
            super.bindAvatar(url, options);
        }
    }
}
