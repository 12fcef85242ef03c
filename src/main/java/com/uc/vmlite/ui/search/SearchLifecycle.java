package com.uc.vmlite.ui.search;

/**
 * Search page hooks for leaving the page and signalling readiness.
 */
public interface SearchLifecycle {
    void onPageUnselected();
    void onViewReady();
}
