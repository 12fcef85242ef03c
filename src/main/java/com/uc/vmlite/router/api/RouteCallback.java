/*
 * Continuation handed to interceptors: onFound continues navigation, onError reports the failure.
 */
package com.uc.vmlite.router.api;

import com.uc.vmlite.router.api.request.RouteRequest;

public interface RouteCallback {
    public void onFound(RouteRequest request);

    public void onError(RouteRequest request, Throwable t);
}
