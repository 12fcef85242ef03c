/*
 * Keeps the item list and builds one view per item through the abstract getView. Subclasses may
 * override hooks for selection state, clickability and selection callbacks; by default nothing is
 * selected and every tag is clickable. The adapter holds a single DataChangeListener, which
 * TagFlowLayout registers in setAdapter. setData and notifyDataChanged both call that listener so
 * the layout rebuilds.
 */
package com.uc.vmlite.widgets.flexbox;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签列表适配器基类。
 * 负责数据管理和标签视图创建，不直接操作布局。
 */
public abstract class TagAdapter<T> {

    protected List<T> data;
    private DataChangeListener changeListener;

    public TagAdapter(List<T> data) {
        // A null list is replaced by an empty one, so a new adapter reports zero items.
        this.data = data != null ? data : new ArrayList<>(0);
    }

    public void setData(List<T> data) {
        // Unlike the constructor, this keeps a null list as it is; getCount then returns 0, so a
        // rebuild creates no tags.
        this.data = data;
        notifyDataChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public int getCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * 创建每个标签的视图。
     */
    public abstract View getView(ViewGroup parent, View view, int position, T item);

    /**
     * 指定某个 position 的标签是否处于选中状态。
     */
    public boolean isSelected(T item, int position) {
        return false;
    }

    /**
     * 当标签被选中/取消时回调。
     */
    public void onTagSelectionChanged(ViewGroup parent, View view, int position, boolean selected) {
    }

    /**
     * 总体选中数量变化时回调。
     */
    public void onTagSelected(int selectedCount) {
    }

    /**
     * 该 position 的标签是否可以被点击。
     */
    public boolean isClickable(int position) {
        return true;
    }

    public void notifyDataChanged() {
        if (changeListener != null) {
            changeListener.onDataChanged();
        }
    }

    public void setChangeListener(DataChangeListener listener) {
        // Only one listener is held, so setting a new one replaces the previous one.
        this.changeListener = listener;
    }

    public interface DataChangeListener {
        void onDataChanged();
    }
}
