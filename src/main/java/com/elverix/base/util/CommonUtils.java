/*
 * Null-tolerant helpers that treat null as empty or zero-length, compare objects with nulls
 * allowed, and close Closeables while ignoring IOException.
 */
package com.elverix.base.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * 常见对象大小、合法性判断工具类
 */
public class CommonUtils {
    /**
     * 判断集合对象{@link Collection}是否为空
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 判断数组是否为空
     */
    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Primitive arrays do not match the generic T[] overload, so byte arrays need their own
     * version.
     */
    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(CharSequence string) {
        // Only null or a length of 0 counts as empty; a string holding only spaces is not empty.
        return string == null || string.length() == 0;
    }

    /**
     * 判断字典对象{@link Map}是否为空
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 返回一个集合对象的有效长度
     */
    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * 返回字符串的长度
     */
    public static int lengthOf(CharSequence charSequence) {
        return charSequence == null ? 0 : charSequence.length();
    }

    /**
     * 返回数组的长度
     */
    public static <T> int lengthOf(T[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * 判断两个对象是否相等，处理了空对象的情况
     */
    public static boolean isEqual(Object object1, Object object2) {
        // Two nulls are equal, and null compared with a non-null value is unequal.
        if (object1 == null && object2 == null) {
            return true;
        }
        if (object1 == null) {
            return false;
        } else {
            // The result comes from object1's equals, so with an asymmetric equals the order of
            // the arguments can change it.
            return object1.equals(object2);
        }
    }

    /**
     * 关闭任意多个对象
     *
     * @param closeableList 列表
     */
    public static void closeAll(Closeable... closeableList) {
        if (closeableList == null) {
            return;
        }
        // Each element is closed even after an earlier one failed with an IOException. A
        // RuntimeException from close stops the loop and reaches the caller.
        for (Closeable closeable : closeableList) {
            closeQuietly(closeable);
        }
    }

    /**
     * 静默地关闭一个对象{@link Closeable}
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only an IOException is swallowed; any other exception thrown by close
                // propagates.
                closeable.close();
            } catch (IOException e) {
                // ignore error
            }
        }
    }
}
