/*
 * Requests from pages to switch the record screen's tab, either to a given index or to MV.
 */
package com.uc.vmlite.record;

public interface RecordCallback {
    void onTabRequested(int tab);

    void onMvRequested();
}
