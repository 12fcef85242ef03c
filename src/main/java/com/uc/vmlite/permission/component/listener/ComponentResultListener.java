/*
 * Receives permission names grouped by outcome; the dispatcher calls each method only with a
 * non-empty list.
 */
package com.uc.vmlite.permission.component.listener;

import java.util.List;

public interface ComponentResultListener {

    void onGranted(List<String> permissions);

    void onShowRationale(List<String> permissions);

    void onDenied(List<String> permissions);
}
