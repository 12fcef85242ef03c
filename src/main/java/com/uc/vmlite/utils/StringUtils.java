/*
 * Each check here counts null as empty and gives it size 0, so null, "" and an empty list are
 * treated alike.
 */
package com.uc.vmlite.utils;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness, size and equality checks for text, collections, maps and arrays.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        // Only the length is checked, so text of blanks such as " " is not empty.
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmptyBytes(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /** Both null, or equal text. */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        // TextUtils.equals compares content across CharSequence types, so a String and a
        // StringBuilder holding the same text are equal.
        return TextUtils.equals(a, b);
    }

    /** 0 for null. */
    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int sizeOf(int[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * Same result as sizeOf, including 0 for null.
     */
    public static int size(Collection<?> collection) {
        return sizeOf(collection);
    }
}
