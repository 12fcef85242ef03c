package com.uc.vmlite.router.api;

import com.uc.vmlite.router.api.request.RouteRequest;

public interface RouteCallback {
    public void onFound(RouteRequest url);

    public void onError(RouteRequest url, Throwable t);
}
