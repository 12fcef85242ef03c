/*
 * Builds and maintains the on-screen comment list for one video on top of a CommentDataSource,
 * which the constructor fixes to a CommentRepository. Each public operation forwards to the data
 * source. Inside the wrapping callback it reshapes the result, either through buildVisibleList or
 * by appending a marker row, applies it to visibleList, and then hands it to the caller's
 * callback, so callers get rows in the same order as visibleList. cacheStore keeps comment ids
 * from loaded pages, and its display text is the cursor for the next loadMoreComments. Add, submit
 * and delete also adjust the comment count on the video set by bindVideo.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model;

import com.uc.vmlite.common.LabelItem;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentCallback;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.CommentLoadCallback;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.ItemUpdateListener;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.PageCallback;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.SubmitCallback;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.rightbar.CountUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多级评论Model层
 */
public class CommentTreeDataManager {
    private boolean hasMore;
    private CommentDataSource<CommentItem> dataSource;
    /**
     * Holds comment ids written by buildVisibleList and addReply; its display text becomes the
     * cursor passed to loadMoreComments.
     */
    private CommentTextPair cacheStore;
    private VisibleCommentList visibleList;
    /**
     * Keys are registered with a null video; bindVideo fills one empty slot per call and
     * loadCommentsById clears the whole map.
     */
    private Map<String, UGCVideo> videoMap;

    public void registerKey(String key) {
        // Registering a key that already exists resets its video back to null.
        videoMap.put(key, null);
    }

    public Map<String, UGCVideo> getVideoMap() {
        return videoMap;
    }


    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }


    public CommentTreeDataManager() {
        hasMore = false;
        dataSource = new CommentRepository();
        cacheStore = new CommentTextPair();
        visibleList = new VisibleCommentList();
        videoMap = new HashMap<>();
    }

    /**
     * @return 当前展示的评论所在的视频
     */
    public UGCVideo getCurrentVideo() {
        return dataSource.getVideo();
    }

    /**
     * 绑定评论所在的视频数据
     *
     * @param video 视频数据
     */
    public void bindVideo(UGCVideo video) {
        dataSource.setVideo(video);
        if (!videoMap.isEmpty()) {
            // Only the first entry still holding null gets the video, and HashMap iteration order
            // decides which one when several are empty. Replacing a value during iteration is not
            // a structural change, and the loop breaks right after it.
            for (Map.Entry<String, UGCVideo> vo : videoMap.entrySet()) {
                if (vo.getValue() == null) {
                    videoMap.put(vo.getKey(), video);
                    break;
                }
            }
        }
        // Rows from the previous video are dropped so the next load starts from an empty visible
        // list.
        visibleList.clear();
    }

    /**
     * 加载评论
     *
     * @param callback 回调
     */
    public void loadComments(final CommentCallback<CommentItem> callback) {
        dataSource.loadTopComments(new CommentCallback<CommentItem>() {
            @Override
            public void onSuccess(List<CommentItem> comments) {
                // isGroupStart is true here, so the leading top-level id of this first page is
                // stored as the text of cacheStore.
                List<CommentItem> visibleComments = buildVisibleList(comments, true, true, "");
                visibleList.addItems(visibleComments);
                if (callback != null) {
                    callback.onSuccess(visibleComments);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 加载更多评论
     *
     * @param callback 回调
     */
    public void loadMoreComments(final CommentCallback<CommentItem> callback) {
        // The cursor is the id of the last top-level comment buildVisibleList saw, since every
        // call passes isCache true.
        dataSource.loadMoreComments(cacheStore.getDisplayText(), new CommentCallback<CommentItem>() {
            @Override
            public void onSuccess(List<CommentItem> comments) {
                // isGroupStart is false, so the first-page id stored by loadComments is kept.
                List<CommentItem> visibleComments = buildVisibleList(comments, false, true, "");
                visibleList.addItems(visibleComments);
                if (callback != null) {
                    callback.onSuccess(visibleComments);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 按指定评论ID加载评论并插入列表顶部
     *
     * @param commentId 评论ID
     * @param callback 回调
     */
    public void loadCommentsById(final String commentId, final CommentCallback<CommentItem> callback) {
        dataSource.loadCommentsById(commentId, new CommentCallback<CommentItem>() {
            @Override
            public void onSuccess(List<CommentItem> comments) {
                videoMap.clear();
                // commentId is passed as itemId, so a matching reply is kept even past the
                // three-reply preview, and the result goes above the rows already shown.
                List<CommentItem> visibleComments = buildVisibleList(comments, true, true, commentId);
                visibleList.insertItems(0, visibleComments);
                if (callback != null) {
                    callback.onSuccess(visibleComments);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 新增评论或回复并插入列表
     *
     * @param listener 回调
     */
    public void addReply(String text, CommentItem replyToVo, final ItemUpdateListener<CommentItem> listener) {
        dataSource.addReply(text, replyToVo, new ItemUpdateListener<CommentItem>() {
            // Holds the row where the item was inserted locally, so the later update and error
            // callbacks report that row instead of the data source's pos. It goes back to -1 once
            // the update arrives and is still -1 if an error comes before any load.
            private int position = -1;

            @Override
            public void onItemLoaded(int pos, CommentItem item) {
                position = visibleList.insertItem(item);
                if (listener != null) {
                    listener.onItemLoaded(position, item);
                }
            }

            @Override
            public void onItemUpdated(int pos, CommentItem item) {
                // The count rises when the data source confirms the item, not on the local insert.
                incrementCount();
                if (listener != null) {
                    listener.onItemUpdated(position, item);
                }
                // The confirmed id is stored in cacheStore through its fallback setter.
                cacheStore.setTextWithFallback(item.getCommentId());
                resetPosition();
            }

            @Override
            public void onError(int pos, LabelItem item) {
                if (listener != null) {
                    listener.onError(position, item);
                }
            }

            private void resetPosition() {
                position = -1;
            }
        });
    }

    /**
     * 发送评论
     */
    public void submitComment(CommentItem commentItem, final SubmitCallback listener) {
        dataSource.submitComment(commentItem, new SubmitCallback() {
            @Override
            public void onSuccess(String message) {
                // A confirmed submit raises the video's comment count by one before the caller is
                // told.
                incrementCount();
                if (listener != null) {
                    listener.onSuccess(message);
                }
            }

            @Override
            public void onFailure(Exception e, int code, String message) {
                if (listener != null) {
                    listener.onFailure(e, code, message);
                }
            }
        });
    }

    /**
     * 删除评论后更新列表
     *
     * @param position 评论在列表中的位置
     * @param callback 回调
     */
    public void deleteComment(final int position, CommentItem item, final PageCallback<CommentItem> callback) {
        dataSource.deleteComment(position, item, new CommentLoadCallback<CommentItem>() {
            @Override
            public void onLoaded(List<CommentItem> comments, int flag) {
                // The count is lowered before the rows change; updateGroup then edits visibleList
                // and calls the page callback with the outcome.
                decrementCount();
                visibleList.updateGroup(position, comments, flag, callback);
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onPageError(e);
                }
            }
        });
    }

    /**
     * 列表是否滑到底部
     *
     * @return 是否滑到底部
     */
    public boolean isListEnded() {
        return visibleList.isEndOfList();
    }

    /**
     * 展开评论组的更多回复
     */
    public void expandGroup(final int groupStart, final CommentItem reply, final CommentGroupListener<CommentItem> listener) {
        // Only onExpanded is expected from this request; onCollapsed throws.
        dataSource.loadMoreInGroup(groupStart, reply, new CommentGroupListener<CommentItem>() {
            @Override
            public void onExpanded(int start, int count, int offset, List<CommentItem> replyRemains) {
                // Appends a type-3 collapse row tied to the root of the first returned item, so an
                // empty replyRemains throws IndexOutOfBoundsException. Pending replies in the
                // group are counted and cleared before the group is replaced, and the offset
                // reported is that count plus one; for example, two pending replies give 3.
                ReplyItem dataFlag = new ReplyItem();
                dataFlag.setType(3);
                dataFlag.setRootCommentId(replyRemains.get(0).getCommentId());
                replyRemains.add(dataFlag);
                // countGroupFlags returns the index of the top-level row of the reply's group, not
                // a count.
                int index = visibleList.countGroupFlags((ReplyItem) reply);
                int pendingCount = visibleList.countAndResetFlags(index);
                visibleList.replaceGroup(index, replyRemains);
                listener.onExpanded(start, count, pendingCount + 1, replyRemains);
            }

            @Override
            public void onCollapsed(int start, int count, List<CommentItem> replies) {
                throw new RuntimeException("close click listener can't be call here");
            }
        });
    }

    public void collapseGroup(final int start, final CommentItem replyItem, final CommentGroupListener<CommentItem> listener) {
        dataSource.collapseGroup(start, replyItem, new CommentGroupListener<CommentItem>() {
            @Override
            public void onExpanded(int i, int count, int offset, List<CommentItem> list) {
                throw new RuntimeException("more click listener can't be call here");
            }

            @Override
            public void onCollapsed(int start, int next, List<CommentItem> replies) {
                // Appends a type-2 expand row so the group can be opened again; as in expandGroup,
                // an empty replies list throws.
                ReplyItem dataFlag = new ReplyItem();
                dataFlag.setType(2);
                dataFlag.setRootCommentId(replies.get(0).getCommentId());
                replies.add(dataFlag);
                String rootId = replies.get(0).getCommentId();
                // The group is located by the root id of the first returned item, and that index,
                // not the start argument, is reported to the listener.
                int pos = visibleList.indexOfGroup(rootId);
                visibleList.replaceGroupItems(pos, replies);
                listener.onCollapsed(pos, next, replies);
            }
        });
    }

    /**
     * 根据需求重新构建评论列表数据格式
     */
    private List<CommentItem> buildVisibleList(List<CommentItem> orgItems, boolean isGroupStart, boolean isCache, String itemId) {
        // Turns a raw page into display rows. A type-0 row starts a new group with count 1. Type-1
        // replies are copied until the group holds four rows; then one type-2 expand row closes
        // the preview, and later replies of that group are skipped because the last row is a
        // marker. Type-4 rows pass through, and other types are dropped. For example, A, r1, r2,
        // r3, r4, r5 becomes A, r1, r2, r3 and an expand row.
        String lastGroupCommentId = "";
        List<CommentItem> visibleItems = new ArrayList<CommentItem>();
        int count = 0;
        for (int i = 0; i < orgItems.size(); i++) {
            CommentItem item = orgItems.get(i);
            boolean commentIdMatchResult = item.getCommentId().equals(itemId);
            if(item.getType() == 0){
                visibleItems.add(item);
                lastGroupCommentId = item.getCommentId();
                count = 1;
                // The page's first row is recorded as the text of cacheStore only when it is
                // top-level.
                if (isGroupStart && i == 0) {
                    cacheStore.setText(item.getCommentId());
                }
                // Every caller passes true, so the display text ends up as the last top-level id
                // of the page.
                if (isCache){
                    cacheStore.setDisplayText(item.getCommentId());
                }
            }else if(item.getType() == 1){
                boolean inserted = false;
                // A reply matching itemId bypasses the preview limit. It is appended without
                // raising count, or, when the preview is already closed, it is flagged pending and
                // placed just before the expand row.
                if (commentIdMatchResult) {
                    if (visibleItems.get(visibleItems.size() - 1).getType() != 2) {
                        visibleItems.add(item);
                        inserted = true;
                    } else {
                        ((ReplyItem) item).setPending(true);
                        visibleItems.add(visibleItems.size() - 1, item);
                        // Skips the count check so no second marker is added after the pending
                        // reply.
                        continue;
                    }
                }
                // Once count exceeds 3 the marker is added, so it can directly follow a matched
                // reply that was just appended.
                if (visibleItems.get(visibleItems.size() - 1).getType() != 2) {
                    if (count > 3) {
                        ReplyItem loadMoreItem = new ReplyItem();
                        loadMoreItem.setType(2);
                        loadMoreItem.setRootCommentId(lastGroupCommentId);
                        visibleItems.add(loadMoreItem);
                    } else if (!inserted) {
                        visibleItems.add(item);
                        count++;
                    }
                }
            }else if(item.getType() == 4){
                visibleItems.add(item);
            }
        }
        return visibleItems;
    }

    /**
     * A parsed count above zero grows by one, so 12 becomes 13; zero or below becomes 1.
     */
    private void incrementCount() {
        int count = CountUtils.parseCommentCount(getCurrentVideo());
        count = count > 0 ? count + 1 : 1;
        getCurrentVideo().setCommentNum(String.valueOf(count));
    }

    /**
     * Floors at zero: 5 becomes 4 and 0 stays 0.
     */
    private void decrementCount() {
        int count = CountUtils.parseCommentCount(getCurrentVideo());
        count = count <= 0 ? 0 : count - 1;
        getCurrentVideo().setCommentNum(String.valueOf(count));
    }
}
