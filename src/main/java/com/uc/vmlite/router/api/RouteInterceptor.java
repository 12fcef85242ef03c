/*
 * Examines a route request, then continues or stops it through the callback.
 */
package com.uc.vmlite.router.api;

import com.uc.vmlite.router.api.request.RouteRequest;

public interface RouteInterceptor {
    void process(RouteRequest request, RouteCallback cb);
}
