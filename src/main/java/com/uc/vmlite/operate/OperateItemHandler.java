/*
 * Per-code hooks that build items, fill them from JSON, receive updates and supply resources
 * locally.
 */
package com.uc.vmlite.operate;

import org.json.JSONObject;

public interface OperateItemHandler<T extends OperateRange> {

    T createItem();

    void bindItem(T item, JSONObject jsonItem);

    void notifyUpdate();

    OperateResource<T> fetchResource();
}
