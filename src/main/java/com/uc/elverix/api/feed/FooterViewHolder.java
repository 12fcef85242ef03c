/*
 * Holder whose binding and lifecycle callbacks do nothing; LoadMoreAdapter uses it for both its
 * footer row and its header row, which only show their views.
 */
package com.uc.elverix.api.feed;

import android.os.Bundle;
import android.view.View;

public class FooterViewHolder<T> extends BaseFeedViewHolder<T> {
    /**
     * 构造函数
     *
     * @param itemView View的引用
     */
    public FooterViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(T data) {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    public void restoreState(Bundle extra) {

    }
}
