/*
 * Lets a source attach a change listener that is told which items were added or removed.
 */
package com.uc.vmlite.ui.ugc.videodetail.e;

import java.util.List;

/**
 * Description: 给数据源提供index的接口
 */

public interface DataSourceIndexer {

    int attach(ChangeListener listener);

    interface ChangeListener<T> {
        void onItemsAdded(List<T> newItems);

        void onItemsRemoved(List<T> removedItems);
    }

}
