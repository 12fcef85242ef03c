/*
 * Receives a lookup's selected index and item; -1 with null means nothing is available.
 */
package com.uc.vmlite.operate;

public interface OperateCallback<T> {

    void onResult(int selectedIndex, T item);
}
