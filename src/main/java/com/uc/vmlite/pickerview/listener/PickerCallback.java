package com.uc.vmlite.pickerview.listener;

/**
 * Told when a picker has closed; o is what the picker hands back, null when nothing was picked.
 */
public interface PickerCallback {
    default void onDismiss(Object o) {
    }
}
