/*
 * Told by Router whether a navigation's target route was found or lost.
 */
package com.uc.vmlite.router.api;

import com.uc.vmlite.router.api.request.RouteRequest;

public interface NavigationListener {
    public void onFound(RouteRequest request);

    public void onLost(RouteRequest request);
}
