package com.uc.vmlite.ui.search;

/**
 * Search page hooks for getting its content view and signalling readiness.
 */
public interface SearchLifecycle {
    void getContentView();
    void onViewReady();
}
