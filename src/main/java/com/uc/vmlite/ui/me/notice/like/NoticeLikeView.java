package com.uc.vmlite.ui.me.notice.like;

import android.content.Context;

import com.uc.vmlite.ui.me.notice.NoticeCommonView;

/**
 * The like notice list: the common notice screen, its rows drawn by NoticeLikeAdapter, which
 * NoticeFactory picks for the "like" type.
 */
public class NoticeLikeView extends NoticeCommonView {

    public NoticeLikeView(Context context, String title) {
        super(context, title);
    }
}
