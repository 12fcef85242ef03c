package com.uc.vmlite.router.api;

import com.uc.vmlite.router.api.request.RouteRequest;

public interface NavigationListener {
    public void onFound(RouteRequest url);

    public void onLost(RouteRequest url);
}
