/*
 * Loads, posts and deletes comments for one video through network requests, and keeps the results
 * in a CommentTreeList cache that also backs group expand and collapse. setVideo must come first:
 * list loads and posts are dropped while no video is set, and setVideo clears the cache. A single
 * requesting flag covers list loads and addReply, so only one of them is in flight at a time;
 * submitComment and deleteComment do not check it. Posting a reply inserts a local item at once,
 * and later marks the item at that same cache index as sent or failed.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model;

import android.util.Base64;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.LabelItem;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.m.request.CommentListRequest;
import com.uc.vmlite.m.request.CommentPostRequest;
import com.uc.vmlite.m.request.CommentReplyListRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentCallback;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentStats;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.CommentLoadCallback;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.ItemUpdateListener;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.SubmitCallback;

import java.util.List;

public class CommentRepository implements CommentDataSource {
    /**
     * Set before a list load or reply post starts, and cleared in both network callbacks before
     * the result is handled.
     */
    private boolean requesting = false;
    private CommentTreeList cache;
    /**
     * The video whose comments are loaded; null until setVideo is called.
     */
    private UGCVideo host;

    public CommentRepository() {
        this.cache = new CommentTreeList();
    }

    @Override
    public void collapseGroup(int position, Object data, CommentGroupListener l) {
        updateReplyItem(position, (CommentItem) data, l);
    }

    @Override
    public void loadMoreInGroup(int position, Object data, CommentGroupListener l) {
        bindReplyItem(position, ((CommentItem) data), l);
    }

    @Override
    public UGCVideo getVideo() {
        return host;
    }

    @Override
    public void setVideo(UGCVideo video) {
        host = video;
        // Clearing the cache makes later cache indices refer only to the new video's comments.
        cache.clear();
    }

    @Override
    public void loadTopComments(CommentCallback commentCallback) {
        // All three list loads go through sendRequest and differ only in request type, root id and
        // sort type; a call made while another request runs, or with no video set, is dropped
        // without any callback.
        sendRequest(0, "", 1, commentCallback);
    }

    @Override
    public void loadMoreComments(String rootId, CommentCallback callback) {
        sendRequest(3, rootId, 0, callback);
    }

    @Override
    public void loadCommentsById(String rootId, CommentCallback callback) {
        sendRequest(6, rootId, 5, callback);
    }

    /**
     * @param key                Base64 编码的评论内容
     * @param commentUI          被回复的评论，可为空
     * @param itemUpdateListener 回调接口
     */
    @Override
    public void addReply(String key, CommentItem commentUI, final ItemUpdateListener itemUpdateListener) {
        // Unlike the list loads, a rejected reply is reported through onError with index -1.
        if (requesting || isHostMissing()) {
            //请求状态或者传入Video无效
            if (itemUpdateListener != null) {
                itemUpdateListener.onError(-1, new LabelItem("requesting server,please try later"));
            }
            return;
        }

        requesting = true;
        // The local item is inserted and onItemLoaded fires before the request is sent;
        // insertIndex is the cache index that both result handlers look up later.
        final int insertIndex = submitReply(key, commentUI, itemUpdateListener); //应该返回增加计数的index

        // The parent comment id is empty when no comment is being replied to, and the Base64 key
        // is sent as is.
        CommentPostRequest.create(host.getId(), host.getUploaderUid(),
                LoginHelper.getUid(), key, commentUI == null ? "" : commentUI.getCommentId(),
                host.getRecoId(), host.getRequestId(), host.getCdata(),
                new BaseRequest.Callback2() {
                    @Override
                    public void onSuccess(BaseRequest.Result result) {
                        requesting = false;
                        handlePostResult(insertIndex, result, itemUpdateListener);
                    }

                    @Override
                    public void onError(Exception e) {
                        requesting = false;
                        handlePostError(insertIndex, e, itemUpdateListener);
                    }
                }
        ).execute();
    }

    @Override
    public void submitComment(final CommentItem commentRaw, final SubmitCallback callback) {
        // With no video set, nothing is sent and the callback is never called.
        if (isHostMissing()) {
            return;
        }
        // The body is sent as stored, and a ReplyItem's extraInfo takes the place where addReply
        // sends the parent comment id.
        CommentPostRequest.create(host.getId(),
                host.getUploaderUid(), LoginHelper.getUid(),
                commentRaw.getBody(),
                (commentRaw instanceof ReplyItem ? ((ReplyItem) commentRaw).getExtraInfo() : ""),
                host.getRecoId(),
                host.getRequestId(),
                host.getCdata(), new BaseRequest.Callback2() {
                    @Override
                    public void onSuccess(BaseRequest.Result result) {
                        // Only status 1 counts as success, and the server's errorMessage field
                        // carries the new comment id; callback is called without a null check, so
                        // it must not be null.
                        if (result.statusCode != 1) {
                            callback.onFailure(null, result.statusCode, result.message);
                        } else {
                            callback.onSuccess(result.errorMessage);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onFailure(e, -1, "");
                    }
                }
        ).execute();
    }


    @Override
    public void deleteComment(final int position, final CommentItem rootComment, final CommentLoadCallback callback) {
        // Status 1 means the comment never reached the server, so a local result with status 1
        // removes it from the cache without sending a request.
        if (rootComment.getStatus() == 1) {
            BaseRequest.Result result = new BaseRequest.Result();
            result.statusCode = 1;
            handleDeleteResponse(rootComment, result, callback);
            return;
        }
        // Logged-out users send an empty user id.
        String userId = "";
        if (LoginHelper.isLoggedIn()) {
            userId = LoginHelper.getUid();
        }
        // host must be non-null here, because its id is read directly.
        CommentListRequest.create(host.getId(),
                userId, rootComment.getCommentId(),
                new BaseRequest.Callback2() {
                    @Override
                    public void onSuccess(BaseRequest.Result result) {
                        handleDeleteResponse(rootComment, result, callback);
                    }

                    @Override
                    public void onError(Exception e) {
                        handleDeleteError(e, callback);
                    }
                }).execute();
    }

    /**
     * data must be a ReplyItem. The whole cached group of the reply is passed to onExpanded; when
     * the cache has no group for it, the listener is not called.
     */
    public void bindReplyItem(int position, CommentItem data, CommentGroupListener l) {
        ReplyItem reply = (ReplyItem) data;
        int startIndex = cache.findGroupStart(reply);
        if (startIndex < 0) return;
        l.onExpanded(startIndex, position, -1, cache.getGroupItems(startIndex));
    }

    /**
     * Finds the group start as bindReplyItem does, then passes the cache's preview of that group
     * to onCollapsed.
     */
    public void updateReplyItem(int position, CommentItem data, CommentGroupListener l) {
        ReplyItem reply = (ReplyItem) data;
        int startIndex = cache.findGroupStart(reply);
        l.onCollapsed(startIndex, position, cache.getGroupPreview(startIndex));
    }

    private void sendRequest(final int requestType, String roodId, final int sortType, final CommentCallback<CommentItem> commentCallback) {
        if (requesting || isHostMissing()) {
            //Request that is already performing does not request again and the host is empty
            return;
        }
        requesting = true;
        CommentReplyListRequest.create(requestType, host.getId(),
                roodId, sortType, new BaseRequest.Callback2() {
                    @Override
                    public void onSuccess(BaseRequest.Result result) {
                        requesting = false;
                        handleRootResponse(result, commentCallback);
                    }

                    @Override
                    public void onError(Exception e) {
                        requesting = false;
                        handleRootError(e, commentCallback);
                    }
                }).execute();
    }

    private void handleRootResponse(BaseRequest.Result result, CommentCallback<CommentItem> commentCallback) {
        // load from network
        List<CommentItem> ownerCommentUIs = cache.extractItems(result);
        // The parsed items and the request tag are stored before the callback runs.
        cache.applyItems(ownerCommentUIs, result.requestTag);

        if (commentCallback != null) {
            commentCallback.onSuccess(ownerCommentUIs);
        }
    }


    private void handleRootError(Exception e, CommentCallback<CommentItem> commentCallback) {
        if (commentCallback != null) {
            commentCallback.onError(e);
        }
    }

    private void handleDeleteResponse(final CommentItem rootComment, BaseRequest.Result result, final CommentLoadCallback callback) {
        if (result.statusCode == 1) {
            // The rows left after the removal come from the cache; the callback gets the removed
            // reply's cache index (-1 for a top comment) as its position argument.
            cache.removeComment(host.getId(), rootComment, new CommentTreeList.CommentListCallback() {
                @Override
                public void onLoaded(int pos, List<CommentItem> replies) {
                    if (callback != null) {
                        callback.onLoaded(replies, pos);
                    }
                }
            });
        } else {
            // Any status other than 1 is reported as an error that carries that status.
            if (callback != null) {
                callback.onError(new RuntimeException("fail, response status is " + result.statusCode));
            }
        }
    }

    private void handleDeleteError(Exception e, CommentLoadCallback callback) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    /**
     * @param commentRaw Base64 编码的评论内容
     */
    private int submitReply(String commentRaw, CommentItem rootComment, ItemUpdateListener<CommentItem> itemUpdateListener) {
        // The Base64 text is decoded to count its characters for stats and to build the local item
        // shown while sending; both the encoding and the decoding use the platform default
        // charset.
        String key = new String(Base64.decode(commentRaw.getBytes(), Base64.DEFAULT));
        String replyId = rootComment == null ? "" : rootComment.getCommentId();
        CommentStats.reportSendComment(replyId, key.length());

        CommentItem ownerCommentUI = cache.buildComment(host.getId(), key, rootComment);

        // The returned cache index is what onItemLoaded receives and what the post handlers look
        // up; for example, if insertItem returns 4, both later getItem calls use 4.
        int index = cache.insertItem(ownerCommentUI);

        if (itemUpdateListener != null) {
            itemUpdateListener.onItemLoaded(index, ownerCommentUI);
        }

        return index;
    }

    /**
     * Lookup is by the index captured when the reply was inserted, so the status-3 check is what
     * confirms that the item there is still the one being sent.
     */
    private void handlePostResult(int position, BaseRequest.Result result, ItemUpdateListener<CommentItem> itemUpdateListener) {
        if (result.statusCode != 1) {
            CommentItem failed = cache.getItem(position);
            // Only an item still sending (status 3) is marked failed (status 1); an item in any
            // other state is left unchanged, but onError is still reported.
            if (failed != null && failed.getStatus() == 3) {
                failed.setStatus(1);
            }
            if (itemUpdateListener != null) {
                itemUpdateListener.onError(position, new LabelItem(result.message, result.statusCode));
            }
            return;
        }
        CommentItem comment = cache.getItem(position);
        // In debug builds an item not in status 3 throws; in release builds the result is dropped
        // without any callback.
        if (comment == null || comment.getStatus() != 3) {
            if (AppConfig.debugMode) {
                throw new RuntimeException("comment bean invalid");
            }
            return;
        }
        comment.setStatus(2);
        // The new id comes from errorMessage, the same field that submitComment hands to
        // onSuccess.
        comment.setCommentId(result.errorMessage);
        if (itemUpdateListener != null) {
            itemUpdateListener.onItemUpdated(position, comment);
        }

        // Runs only on success, after the listener has been told.
        cache.recordPosition(host.getId());
    }

    private void handlePostError(int position, Exception e, ItemUpdateListener<CommentItem> itemUpdateListener) {
        // Uses the same status-3 guard as the success path; the failure is reported with the
        // exception's message.
        CommentItem comment = cache.getItem(position);
        if (comment == null || comment.getStatus() != 3) {
            if (AppConfig.debugMode) {
                throw new RuntimeException("comment bean invalid");
            }
            return;
        }
        comment.setStatus(1);

        if (itemUpdateListener != null) {
            itemUpdateListener.onError(position, new LabelItem(e.getMessage()));
        }
    }

    private boolean isHostMissing() {
        return host == null;
    }

}
