/*
 * Keeps a flat list of comment rows in which each top-level comment (type 0) is followed by its
 * ReplyItem replies, and a type-4 row can end the list. Pages from the server are merged in by
 * mode. New or locally built comments are placed at the head, or at the end of their reply group.
 * Removing a comment also drops the replies right after it, and commentIndex is a running count
 * posted through CommentParser each time it changes.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model;

import com.uc.vmlite.entity.User;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表数据模型
 */
class CommentTreeList {
    /**
     * Receives a position and a copy of the list taken after the change.
     */
    interface CommentListCallback {
        void onLoaded(int i, List<CommentItem> list);
    }

    /**
     * Starts at -1. recordPosition raises it by one and removeComment lowers it by the number of
     * rows removed, never below 0. Each change is posted as the comment count.
     */
    private int commentIndex;
    private List<CommentItem> items;

    CommentTreeList() {
        items = new ArrayList<CommentItem>();
        commentIndex = -1;
    }

    /**
     * 清除列表
     */
    void clear() {
        items.clear();
    }

    /**
     * 应用数据到数据集
     *
     * @param data 更新的数据
     * @param type 插入方式 0、6 替换 2 在顶部插入 3 在尾部追加
     */
    void applyItems(List<CommentItem> data, int type) {
        // An empty page in mode 0, 6 or 3 leaves the rows untouched and only appends an end row,
        // which is also added to data so the caller sees it. Mode 2 inserts at the head with no
        // empty check, and any other mode is ignored.
        switch (type) {
            case 0:
            case 6:
                if (data.isEmpty()) {
                    appendLoadMore(data);
                } else {
                    items.clear();
                    items.addAll(data);
                }
                break;
            case 3:
                if (data.isEmpty()) {
                    appendLoadMore(data);
                } else {
                    items.addAll(data);
                }
                break;
            case 2:
                items.addAll(0, data);
                break;
        }
    }

    /**
     * 提取Result对象中的评论数据
     */
    List<CommentItem> extractItems(BaseRequest.Result result) {
        // Casts and edits result.data in place. With requestTag 2 its last element is dropped, so a
        // two-item page comes back with one item.
        List<CommentItem> data = (List<CommentItem>) result.data;
        if (result.requestTag == 2 && data.size() >= 1) {
            data.remove(data.size() - 1);
        }
        return data;
    }

    /**
     * 移除评论及其回复并同步评论计数
     */
    void removeComment(final String commentId, final CommentItem item, final CommentListCallback callback) {
        // Sizes are compared after removal: deleting a comment with two replies removes 3 rows, so
        // a commentIndex of 5 becomes 2.
        final int beforeCount = items.size();
        removeWithChildren(item, new CommentListCallback() {
            @Override
            public void onLoaded(int pos, List<CommentItem> currentList) {
                int removeCount = beforeCount - items.size();
                commentIndex -= removeCount;
                if (commentIndex < 0) {
                    commentIndex = 0;
                }
                CommentParser.postCommentCountEvent(commentId, commentIndex);
                callback.onLoaded(pos, currentList);
            }
        });
    }

    /**
     * 插入新增回复
     *
     * @param newItem 新增回复对象
     * @return 插入后的位置
     */
    int insertItem(CommentItem newItem) {
        // A top-level comment goes to the head. A reply goes right before the next type-0 or
        // type-4 row after its root, which is the end of its group; with A, r1, B, a reply to A
        // lands at index 2. Returns -1 when the root is not in the list.
        if (newItem.getType() == 0) {
            items.add(0, newItem);
            return 0;
        }
        int groupPos = CommentIndexFinder.findRootIndex(((ReplyItem) newItem).getRootCommentId(), items);
        if (groupPos < 0 || items.size() <= 0) {
            return -1;
        }
        // When the root is the last row, or no later boundary row is found, the reply is appended.
        if (groupPos != items.size() - 1) {
            int insertPos = -1;
            int lastPos = items.size() - 1;
            for (int i = groupPos; i < lastPos; i++) {
                CommentItem check = items.get(i + 1);
                if (check.getType() == 0 || check.getType() == 4) {
                    insertPos = i + 1;
                    break;
                }
            }
            if (insertPos == -1) {
                items.add(newItem);
                insertPos = items.size() - 1;
            } else {
                items.add(insertPos, newItem);
            }
            return insertPos;
        }
        items.add(newItem);
        return items.size() - 1;
    }

    /**
     * 创建评论或回复对象
     *
     * @param videoId   所属视频ID
     * @param body      文本内容
     * @param replyToVo 被回复的评论 null表示创建为一级评论
     * @return 评论对象
     */
    CommentItem buildComment(String videoId, String body, CommentItem replyToVo) {
        // A null replyToVo builds a top-level comment, otherwise a ReplyItem. Time is in whole
        // seconds, status is set to 3, and nickname and avatar are empty when no user is logged
        // in.
        int type = replyToVo == null ? 0 : 1;
        CommentItem comment = null;
        if (type == 1) {
            comment = new ReplyItem();
        } else {
            comment = new CommentItem();
        }
        comment.setVideoId(videoId);
        comment.setType(type);
        comment.setStatus(3);
        comment.setBody(body);
        comment.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        comment.setUserId(LoginHelper.getUid());
        User currentUser = LoginHelper.getCurrentUser();
        comment.setNickname(currentUser != null ? currentUser.getNickname() : "");
        comment.setAvatarUrl(currentUser != null ? currentUser.getAvatar_url() : "");
        if (type == 1) {
            ReplyItem replyItem = (ReplyItem) comment;
            replyItem.setReplyToUserId(replyToVo.getUserId());
            replyItem.setReplyToNickname(replyToVo.getNickname());
            replyItem.setExtraInfo(replyToVo.getCommentId());
            // Replying to a reply reuses that reply's root, so every reply in a thread points at
            // the same top-level id, while extraInfo keeps the id actually replied to.
            if (replyToVo.getType() == 1) {
                replyItem.setRootCommentId(((ReplyItem) replyToVo).getRootCommentId());
            } else {
                replyItem.setRootCommentId(replyToVo.getCommentId());
            }
        }
        return comment;
    }

    /**
     * 从列表移除指定位置的数据及其后续所有子评论
     *
     * @param item 指定项目
     * @param cb   数据变动回调
     */
    private void removeWithChildren(CommentItem item, CommentListCallback cb) {
        // A reply is removed alone and its index is reported. A top-level comment takes the run of
        // ReplyItem rows after it along with it and reports -1. removeAll drops every element
        // equal to a collected one.
        int pos = 0;
        List<CommentItem> removeItems = new ArrayList<CommentItem>();
        if (item instanceof ReplyItem) {
            removeItems.add(item);
            pos = items.indexOf(item);
        } else {
            int index = items.indexOf(item);
            removeItems.add(item);
            while (true) {
                index++;
                if (index >= items.size() || !(items.get(index) instanceof ReplyItem)) {
                    pos = -1;
                    break;
                }
                removeItems.add(items.get(index));
            }
        }
        items.removeAll(removeItems);
        cb.onLoaded(pos, new ArrayList<CommentItem>(items));
    }

    CommentItem getItem(int index) {
        // Out-of-range indexes give null instead of throwing.
        if (index < 0 || index > items.size() - 1) {
            return null;
        }
        return items.get(index);
    }

    int findGroupStart(ReplyItem item) {
        // Throws when the reply's root is not in the list.
        int index = CommentIndexFinder.findRootIndex(item.getRootCommentId(), items);
        if (index >= 0) {
            return index;
        }
        throw new RuntimeException("group start pos invalid");
    }

    /**
     * Returns the top row and the type-1 rows that follow it, stopping at the first row of any
     * other type.
     */
    List<CommentItem> getGroupItems(int groupPos) {
        List<CommentItem> result = new ArrayList<CommentItem>();
        result.add(items.get(groupPos));
        for (int i = groupPos + 1; i < items.size(); i++) {
            CommentItem itemCheck = items.get(i);
            if (itemCheck.getType() == 1) {
                result.add(itemCheck);
            } else {
                return result;
            }
        }
        return result;
    }

    /**
     * Like getGroupItems but capped at four rows, the top row plus up to three replies: A, r1, r2,
     * r3, r4 gives A, r1, r2, r3.
     */
    List<CommentItem> getGroupPreview(int groupStart) {
        List<CommentItem> result = new ArrayList<CommentItem>();
        result.add(items.get(groupStart));
        int end = groupStart + 1;
        while (end < items.size()) {
            CommentItem item = items.get(end);
            if (item.getType() == 1) {
                result.add(item);
                if (result.size() <= 3) {
                    end++;
                    continue;
                } else {
                    return result;
                }
            }
            return result;
        }
        return result;
    }

    /**
     * 评论计数加一并同步
     */
    void recordPosition(String videoId) {
        // The first call moves the counter from -1 to 0 and posts 0.
        commentIndex++;
        CommentParser.postCommentCountEvent(videoId, commentIndex);
    }

    /**
     * 在列表尾部添加结束标记
     */
    private void appendLoadMore(List<CommentItem> data) {
        // Skipped when the last row is already an end row, so repeated empty pages add only one.
        if (items.isEmpty() || items.get(items.size() - 1).getType() != 4) {
            CommentItem loadMoreItem = new CommentItem();
            loadMoreItem.setType(4);
            items.add(loadMoreItem);
            data.add(loadMoreItem);
        }
    }
}
