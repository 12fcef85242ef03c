/*
 * Contract that a RouteRequest delegates to when asked to navigate; it receives the context,
 * request code and listener the request was given.
 */
package com.uc.vmlite.router.api.dispatch.handler;

import android.content.Context;

import com.uc.vmlite.router.api.NavigationListener;
import com.uc.vmlite.router.api.request.RouteRequest;

public interface NavigationHandler {
    public void navigate(Context context, RouteRequest request, int requestCode, NavigationListener navigationListener);

}
