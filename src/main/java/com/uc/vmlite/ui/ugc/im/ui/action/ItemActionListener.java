/*
 * Receives the action picked from an item's popup menu, with the item's row position.
 */
package com.uc.vmlite.ui.ugc.im.ui.action;

public interface ItemActionListener<T> {

    void onCancel();

    void onResend(int position, T item);

    void onDelete(int position, T item);

    void onCopy(int position, T item);

    void onReport(int position, T item);
}
