/*
 * Reports one posted comment: its local insert, its update after the server accepts it, or an
 * error.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment;

import com.uc.vmlite.common.LabelItem;

/**
 * @param <K> 单个元素变化的回调接口
 */
public interface ItemUpdateListener<K> {

    void onItemLoaded(int position, K item);

    void onItemUpdated(int index, K item);

    void onError(int index, LabelItem error);
}
