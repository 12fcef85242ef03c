/*
 * Predicate that decides whether a single item of type T matches.
 */
package com.uc.vmlite.ui.ugc.im.service;

public interface  ItemMatcher<T> {

    boolean matches(T t);

}
