/*
 * Keeps items in insertion order in a LinkedList; remove drops only the first element equal to the
 * given one.
 */
package com.uc.vmlite.widgets.swipeback.detector;

import java.util.LinkedList;

public class ItemList<K> {

    private LinkedList<K> items = new LinkedList<>();

    public void add(K item) {
        items.add(item);
    }

    public void remove(K item) {
        items.remove(item);
    }
}
