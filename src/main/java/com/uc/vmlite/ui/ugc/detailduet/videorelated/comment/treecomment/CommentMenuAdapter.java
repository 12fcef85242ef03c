/*
 * Chooses the long-press menu for a comment by comparing its author with the logged-in user and
 * with the author of the video, and reports each chosen menu action to stats. getMenuItems and
 * getItemType take the same branches in the same order, so a menu's items and its type always
 * agree. getMenuItems also records whether the comment failed to send, and dispatchAction attaches
 * that flag to its report, so the menu must be built before its action is dispatched.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment;

import android.content.Context;
import android.text.TextUtils;

import com.uc.vmlite.R;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentStats;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentItem;
import com.uc.vmlite.ui.ugc.im.ui.action.ItemActionHelper;

public class CommentMenuAdapter extends ItemActionHelper {
    private String currentUserId = ""; //当前在播视频的作者ID
    /**
     * Set by the most recent getMenuItems call: true only for the viewer's own comment with status
     * 1, false for every other comment.
     */
    private boolean sendFailed = false;

    @Override
    public String[] getMenuItems(Object object) {
        return getMenuItems((CommentItem) object);
    }

    @Override
    public int getMenuType(Object object) {
        return getItemType((CommentItem) object);
    }

    /**
     * Runs the base handling first, then reports the action by name; codes other than 0 to 4
     * report nothing.
     */
    @Override
    protected void dispatchAction(int action) {
        super.dispatchAction(action);
        switch (action) {
            case 2:
                CommentStats.reportOperateComment("reply", sendFailed);
                break;
            case 1:
                CommentStats.reportOperateComment("delete", sendFailed);
                break;
            case 3:
                CommentStats.reportOperateComment("copy", sendFailed);
                break;
            case 4:
                CommentStats.reportOperateComment("resend", sendFailed);
                break;
            case 0:
                CommentStats.reportOperateComment("cancel", sendFailed);
                break;
        }
    }

    private String initPopup() {
        return LoginHelper.isLoggedIn() ? LoginHelper.getUid() : ""; //当前登录用户的ID。未登录则为""
    }

    public CommentMenuAdapter(Context context) {
        super(context);
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    /**
     * Returns 0 when the comment has no author, 788 for the viewer's own comment with status 1, 49
     * for the viewer's other comments, 801 when the viewer is the video's author, and 50
     * otherwise.
     */
    public int getItemType(CommentItem commentUI) {
        String itemUserId = commentUI.getUserId();
        if (TextUtils.isEmpty(itemUserId)) {
            return 0;
        }
        if (itemUserId.equals(initPopup())) {
            //自己评论
            int status = commentUI.getStatus();
            if (status == 1) {
                //发送失败
                return 788;
            } else {
                return 49;
            }
        } else if (currentUserId.equals(initPopup())) {
            //自己发布视频被别人评论
            return 801;
        } else {
            //别人视频被别人评论
            return 50;
        }
    }

    /**
     * Resets sendFailed first, so the flag from a previous comment never carries over; returns
     * null when the comment has no author, otherwise one of four string-array resources.
     */
    public String[] getMenuItems(CommentItem commentUI) {
        sendFailed = false;
        String itemUserId = commentUI.getUserId(); //当前评论的作者ID
        if (TextUtils.isEmpty(itemUserId)) {
            return null;
        }
        if (itemUserId.equals(initPopup())) { //是否是当前账号
            //自己评论
            if (commentUI.getStatus() == 1) {
                //发送失败
                sendFailed = true;
                return context.getResources()
                        .getStringArray(R.array.comment_my_send_fail);
            } else {
                return context.getResources()
                        .getStringArray(R.array.comment_my);
            }
        } else if (currentUserId.equals(initPopup())) {  //是否是当前视频的作者
            //自己发布视频被别人评论
            return context.getResources()
                    .getStringArray(R.array.comment_other_my_video);
        } else {
            //别人视频被别人评论
            return context.getResources().getStringArray(R.array.comment_other);
        }
    }
}
