/*
 * Exposes the current search keyword to any holder of an implementation.
 */
package com.uc.vmlite.ui.search;

public interface KeywordProvider {
    String getKeyword();
}
