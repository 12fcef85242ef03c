/*
 * Maps a notice type string to the parts that show that kind of notice: the fetcher that loads it,
 * the page view, the list adapter and the title. Each method compares the type with plain string
 * equality. A null or unknown type therefore falls to the last branch of each method, which gives
 * the base NoticeFetcher for models, null for views and adapters, and an empty title.
 */
package com.uc.vmlite.ui.me.notice;

import android.content.Context;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.me.notice.comment.CommentAdapter;
import com.uc.vmlite.ui.me.notice.comment.CommentReplyPresenter;
import com.uc.vmlite.ui.me.notice.follow.FollowAdapter;
import com.uc.vmlite.ui.me.notice.like.NoticeLikeAdapter;
import com.uc.vmlite.ui.me.notice.like.NoticeLikeView;
import com.uc.vmlite.ui.me.notice.system.NoticeSystemAdapter;
import com.uc.vmlite.ui.me.notice.system.NoticeSystemFilter;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

/**
 * Creates the model, view, title and adapter for each notice type.
 */

public class NoticeFactory {

    /**
     * "comment" and "gift" share one model class, and "like", "follow" and any unknown type get
     * the base NoticeFetcher, so this method never returns null.
     */
    static NoticeFetcher createModel(String type) {
        if ("comment".equals(type) || "gift".equals(type)) {
            return new CommentReplyPresenter(type);
        } else if ("official".equals(type)) {
            return new NoticeSystemFilter(type);
        } else {
            return new NoticeFetcher(type);
        }
    }

    /**
     * "follow", "official" and "comment" all get the base page view, and only "like" has its own;
     * "gift" and unknown types return null.
     */
    static NoticeCommonView createView(Context context, String type) {
        if ("follow".equals(type) || "official".equals(type)) {
            return new NoticeCommonView(context, type);
        } else if ("comment".equals(type)) {
            return new NoticeCommonView(context, type);
        } else if ("like".equals(type)) {
            return new NoticeLikeView(context, type);
        } else {
            return null;
        }
    }

    /**
     * The strings come from the Context's resources, so they follow the current locale; "gift" has
     * no title here and gets the empty string.
     */
    public static String getTitle(Context context, String type) {
        if ("like".equals(type))
            return context.getResources().getString(R.string.notice_common_title_like);
        else if ("follow".equals(type))
            return context.getResources().getString(R.string.notice_common_title_follow);
        else if ("comment".equals(type))
            return context.getResources().getString(R.string.notice_common_title_commnet);
        else if ("official".equals(type))
            return context.getResources().getString(R.string.notice_item_share);
        else
            return "";
    }

    /**
     * Unlike createView, this gives "gift" a non-null result, the same adapter as "comment";
     * unknown types return null.
     */
    static BaseRecyclerAdapter createAdapter(String type) {
        if ("like".equals(type)) {
            return new NoticeLikeAdapter();
        } else if ("follow".equals(type)) {
            return new FollowAdapter();
        } else if ("official".equals(type)) {
            return new NoticeSystemAdapter();
        } else if ("comment".equals(type) || "gift".equals(type)) {
            return new CommentAdapter();
        }
        return null;
    }
}
