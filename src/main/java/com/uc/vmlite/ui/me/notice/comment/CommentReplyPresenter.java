/*
 * Sends a reply to a chosen comment notice and reports the outcome. setNotice must be called
 * before sendComment. The request uses the notice's video ID, the uploader UID and the first
 * user's cid. The inherited loading flag turns away a second send while one request is still
 * running. Results go to the callback cast to ReplyCallback, so the callback given to setCallback
 * must implement that interface.
 */
package com.uc.vmlite.ui.me.notice.comment;

import com.uc.base.net.JsonCallback;
import com.uc.base.net.model.CommentAddResponse;
import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.R;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.ui.me.notice.NoticeFetcher;
import com.uc.vmlite.ui.me.notice.api.NoticeApi;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.TextFormatUtils;

public class CommentReplyPresenter extends NoticeFetcher {

    /**
     * The notice being replied to; it is replaced on each reply tap.
     */
    private NoticeMsg notice;

    public CommentReplyPresenter(String noticeType) {
        super(noticeType);
    }

    public void setNotice(NoticeMsg notice){
        this.notice = notice;
    }

    @Override
    public void setCallback(Callback2 callback) {
        super.setCallback(callback);
    }

    void sendComment(String content) {
        // The send is refused at once with a failure when a request is running, no notice is set,
        // or the notice has no video.
        if (!loading && notice != null && notice.getVideo() !=null) {
            UGCVideo ugcVideo = notice.getVideo();
            // Set before the request starts, so a second send during it falls into the else
            // branch.
            loading = true;
            NoticeApi.addComment(ugcVideo.getVideoID(), ugcVideo.getUploaderUid(), content,
                ((User) notice.getUser().get(0)).getCid(),new JsonCallback<CommentAddResponse>() {

                    @Override public void onFailure(Exception e) {
                        super.onFailure(e);
                        // Loading is cleared on both failure and success so a later send is not
                        // blocked. A failure is reported to the callback.
                        loading = false;
                        ((ReplyCallback) callback).onReplyFailed(e, TextFormatUtils.getStringById(R.string.g_network_error));
                    }

                    @Override public void onSuccess(CommentAddResponse commentAddResponse) {
                        super.onSuccess(commentAddResponse);
                        loading = false;
                        // A null response clears loading but calls neither callback method, so the
                        // user gets no message.
                        if(commentAddResponse == null){
                            return;
                        }
                        // Status 1 counts as success. Any other status is reported as a failure,
                        // with the server's tips text as the message.
                        if(commentAddResponse.getStatus() == 1){
                            ((ReplyCallback) callback).onReplySuccess();
                        }else{
                            ((ReplyCallback) callback).onReplyFailed(new RuntimeException("status is " + commentAddResponse.getStatus()),commentAddResponse.getTips());
                        }
                    }
                });

        }else{
            ((ReplyCallback) callback).onReplyFailed(new RuntimeException("requesting server, please try later"), TextFormatUtils.getStringById(R.string.comment_fail_msg_requesting_server));
        }
    }

    public interface ReplyCallback extends Callback2{
        void onReplySuccess();

        void onReplyFailed(Exception e, String errorMsg);
    }
}
