/*
 * Plain mutable holder pairing a value with its position and selection flags.
 */
package com.uc.vmlite.mv;

public class ValueHolder<T> {
    public int position;
    public T value;
    public boolean selected;
    public boolean enabled;
}
