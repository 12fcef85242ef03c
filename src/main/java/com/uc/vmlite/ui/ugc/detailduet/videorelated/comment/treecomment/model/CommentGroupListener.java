package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model;

import java.util.List;

/**
 * 应用评论列表状态更改
 */
public interface CommentGroupListener<T> {
    /**
     * 展开
     *
     * @param groupStart         记录操作的组标识
     * @param loadedItems        更新列表
     */
    void onExpanded(int groupStart, int reqInterval, int leftInterval, List<T> loadedItems);

    /**
     * 收起
     *
     * @param groupStart         记录操作的组标识
     * @param items              更新后的Group
     */
    void onCollapsed(int groupStart, int allStartsAfresh, List<T> items);
}
