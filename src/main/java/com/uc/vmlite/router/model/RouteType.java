/*
 * Route destination kinds; every AppRouteTable entry uses ACTIVITY.
 */
package com.uc.vmlite.router.model;

public enum RouteType {
    /**
     * 拦截器
     */
    INTERCEPTOR,

    /**
     * Activity
     */
    ACTIVITY
}
