/*
 * Keeps a duplicate-free list of listeners for subclasses; addListener ignores null and
 * already-registered instances and locks on the list itself.
 */
package com.lanreza.rainbow;

import java.util.ArrayList;

/**
 * 帮助管理listener的基类
 */
public abstract class ListenerList<T> {

    /** 注册的所有实例 */
    protected final ArrayList<T> items = new ArrayList<T>();

    /**
     * 添加一个监听者
     */
    public void addListener(T listener) {
        if (listener == null) {
            return;
        }
        synchronized (items) {
            if (!items.contains(listener)) {
                items.add(listener);
            }
        }
    }
}
