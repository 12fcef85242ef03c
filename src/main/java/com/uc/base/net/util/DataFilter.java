package com.uc.base.net.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;

/**
 * Cleans parsed server data of nulls: null items leave the list, and each null String field of the
 * others becomes "", so that the views can read them without checks.
 */
public class DataFilter {

    public static void fieldNullDataFilter(List<?> list) {
        if (list == null) {
            return;
        }
        Iterator<?> iterator = list.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item == null) {
                iterator.remove();
                continue;
            }
            for (Class<?> type = item.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())
                            || Modifier.isFinal(field.getModifiers())) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        if (field.get(item) == null) {
                            field.set(item, "");
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
