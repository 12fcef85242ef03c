/*
 * Holds the rows in display order: top-level comments, their replies, type-2 expand and type-3
 * collapse marker rows, and a type-4 end row. A group is the top-level row plus the run of
 * ReplyItem rows after it. Groups are found by root comment id through CommentIndexFinder, then
 * cut out as a whole when they are replaced or deleted. updateGroup deletes a comment and may swap
 * a marker for one not-yet-shown reply taken from the loaded data.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model;

import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.PageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据列表操作封装
 */
class VisibleCommentList {
    private List<CommentItem> items;

    VisibleCommentList() {
        items = new ArrayList<CommentItem>();
    }

    /**
     * 清除数据
     */
    void clear() {
        items.clear();
    }

    /**
     * 添加数据
     */
    void addItems(List<CommentItem> items) {
        this.items.addAll(items);
    }

    /**
     * 插入数据
     */
    void insertItems(int pos, List<CommentItem> items) {
        this.items.addAll(pos, items);
    }

    /**
     * 移除指定位置的评论并更新评论组状态
     *
     * @param startPos         起始位置
     * @param loadedItems      接口数据
     * @param nextCursorResult 在接口数据中查找补位回复的起始位置
     * @param callback         回调
     */
    void updateGroup(int startPos, List<CommentItem> loadedItems, int nextCursorResult, PageCallback<CommentItem> callback) {
        boolean dataFlagMatch = true;
        int oldStartPos = 0;
        CommentItem dataFlag = null;
        List<CommentItem> groupItems = new ArrayList<CommentItem>();
        CommentItem startItem = this.items.get(startPos);
        groupItems.add(startItem);
        boolean equalItem = startItem.getType() == 0;
        // Deleting a top-level row collects its whole run of ReplyItem rows, so its replies and
        // markers go with it and no marker is swapped.
        if (equalItem) {
            for (int i = startPos + 1; i < this.items.size(); i++) {
                CommentItem item = this.items.get(i);
                if (item instanceof ReplyItem) {
                    groupItems.add(item);
                } else {
                    break;
                }
            }
            dataFlagMatch = false;
        } else {
            // For a reply, the rows from its group's top row up to the next top-level row are
            // counted in additionalLength, and the index of the last marker seen is kept in
            // oldStartPos.
            int groupId = indexOfGroup(((ReplyItem) startItem).getRootCommentId());
            int additionalLength = 1;
            // 0 无标记 1 展开标记 2 收起标记
            int flagType = 0;
            for (int i = groupId + 1; i < this.items.size(); i++) {
                CommentItem item = this.items.get(i);
                if (item.getType() == 0) {
                    break;
                }
                additionalLength++;
                if (item.getType() == 3) {
                    oldStartPos = i;
                    flagType = 2;
                } else if (item.getType() == 2) {
                    oldStartPos = i;
                    flagType = 1;
                }
            }
            if (flagType == 1) {
                // 在标记位置补入一条未展示的回复
                for (int i = nextCursorResult; i < loadedItems.size(); i++) {
                    CommentItem item = loadedItems.get(i);
                    // contains compares by equals, so a reply already on screen is not picked.
                    if (!this.items.contains(item)) {
                        dataFlag = item;
                        break;
                    }
                }
            }
            // With one item in groupItems, the marker swap is kept only for groups of at most six
            // rows. For A, r1, r2, r3 and an expand row at index 4, deleting r1 gives
            // additionalLength 5, so the expand row is removed, a fresh reply, if one was found,
            // goes in at 4, and r1 is dropped.
            if (flagType == 0 || additionalLength - groupItems.size() - 2 > 3) {
                dataFlagMatch = false;
            }
        }
        applyGroupChange(dataFlagMatch, dataFlag, oldStartPos, groupItems);
        // Reports the deleted position, how many rows were removed, the marker index, the inserted
        // reply or null, and whether the marker was swapped.
        callback.onPageLoaded(startPos, groupItems.size(), oldStartPos, dataFlag, dataFlagMatch);
    }

    /**
     * 按指定形式更新评论组数据
     */
    private void applyGroupChange(boolean dataFlagState, CommentItem dataFlag, int oldStartPos, List<CommentItem> groupItems) {
        // The marker is removed and the replacement added by index before removeAll, while
        // oldStartPos still points at the marker; removing the group items first would shift it.
        if (dataFlagState) {
            items.remove(oldStartPos);
        }
        if (dataFlag != null) {
            items.add(oldStartPos, dataFlag);
        }
        items.removeAll(groupItems);
    }

    /**
     * 在列表中插入回复评论
     * @return 评论插入的位置
     */
    int insertItem(CommentItem newItem) {
        // Works like the same method in CommentTreeList but also stops before type-2 and type-3
        // marker rows. Stopping at a type-2 expand row marks the reply pending: with A, r1, r2, r3
        // and an expand row, the reply goes to index 4 as pending, and countAndResetFlags counts
        // it later.
        if (newItem.getType() == 0) {
            items.add(0, newItem);
            return 0;
        } else {
            int groupPos = CommentIndexFinder.findRootIndex(((ReplyItem) newItem).getRootCommentId(), items);
            if (groupPos >= 0 && items.size() > 0) {
                if (groupPos == items.size() - 1) {
                    items.add(newItem);
                    return items.size() - 1;
                }
                int insertPos = -1;
                int lastPos = items.size() - 1;
                for (int i = groupPos; i < lastPos; i++) {
                    CommentItem check = items.get(i + 1);
                    boolean alterData = check.getType() == 0 || check.getType() == 3 || check.getType() == 2
                            || check.getType() == 4;
                    if (alterData) {
                        if (check.getType() == 2) {
                            ((ReplyItem) newItem).setPending(true);
                        }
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
            return -1;
        }
    }

    /**
     * 重置回复评论组的标识数据
     */
    int countAndResetFlags(int groupStart) {
        // Scans the ReplyItem run after groupStart, clears each pending flag and returns how many
        // were set.
        int pendingCount = 0;
        for (int i = groupStart + 1; i < items.size(); i++) {
            CommentItem item = items.get(i);
            if (item instanceof ReplyItem) {
                ReplyItem replyItem = (ReplyItem) item;
                if (replyItem.isPending()) {
                    pendingCount++;
                    replyItem.setPending(false);
                }
            } else {
                return pendingCount;
            }
        }
        return pendingCount;
    }

    int countGroupFlags(ReplyItem childItem) {
        // Returns the index of the child's top-level row and throws when that root is missing.
        return indexOfGroup(childItem.getRootCommentId());
    }

    int indexOfGroup(String rootCommentId) {
        // A negative result from the finder is turned into a RuntimeException.
        int index = CommentIndexFinder.findRootIndex(rootCommentId, items);
        if (index >= 0) {
            return index;
        }
        throw new RuntimeException("group start pos invalid");
    }

    /**
     * Removes the top row and its ReplyItem run, then inserts childItems at groupStart, so the top
     * row is gone unless childItems contains it. Returns groupStart unchanged.
     */
    int replaceGroup(int groupStart, List<CommentItem> childItems) {
        List<CommentItem> groupItems = new ArrayList<CommentItem>();
        groupItems.add(items.get(groupStart));
        for (int i = groupStart + 1; i < items.size(); i++) {
            CommentItem child = items.get(i);
            if (child instanceof ReplyItem) {
                groupItems.add(child);
            } else {
                break;
            }
        }
        items.removeAll(groupItems);
        items.addAll(groupStart, childItems);
        return groupStart;
    }

    /**
     * 更新指定位置的回复列表
     */
    void replaceGroupItems(int groupStart, List<CommentItem> items) {
        // Same replacement as replaceGroup without a return value; the parameter items shadows the
        // field, hence this.items.
        List<CommentItem> removeItems = new ArrayList<CommentItem>();
        removeItems.add(this.items.get(groupStart));
        for (int i = groupStart + 1; i < this.items.size(); i++) {
            CommentItem child = this.items.get(i);
            if (child instanceof ReplyItem) {
                removeItems.add(child);
            } else {
                break;
            }
        }
        this.items.removeAll(removeItems);
        this.items.addAll(groupStart, items);
    }

    /**
     * @return 列表是否滚动到底部;
     */
    boolean isEndOfList() {
        // An empty list also counts as ended.
        return items.isEmpty() || items.get(items.size() - 1).getType() == 4;
    }
}
