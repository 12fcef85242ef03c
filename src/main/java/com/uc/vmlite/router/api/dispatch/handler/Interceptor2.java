/*
 * Contract for running a request's interceptors and reporting the outcome through the given
 * callback.
 */
package com.uc.vmlite.router.api.dispatch.handler;

import com.uc.vmlite.router.api.RouteCallback;
import com.uc.vmlite.router.api.request.RouteRequest;

public interface Interceptor2 {
    void intercept(RouteRequest request, RouteCallback callback);
}
