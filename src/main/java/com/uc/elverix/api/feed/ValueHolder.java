/*
 * Write-once holder: trySet stores a non-null value only while empty and reports success, so null
 * means unset.
 */
package com.uc.elverix.api.feed;

public class ValueHolder<T> {
    private T value = null;

    public boolean hasValue() {
        return (value != null);
    }

    public T getValue() {
        return value;
    }

    public boolean trySet(T value) {
        if (this.value == null && value != null) {
            this.value = value;
            return true;
        }

        return false;
    }
}
