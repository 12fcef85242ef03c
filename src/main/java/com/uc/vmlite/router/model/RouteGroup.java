package com.uc.vmlite.router.model;

import java.util.Map;

public interface RouteGroup {
    /**
     * 路由表最终加载的类。
     * @param allRoutes 原始路由表
     */
    public void loadRoutes(Map<String, RouteMeta> allRoutes);

    /**
     * 拦截器加载的类
     * @param interceptors 拦截器对应的原始路由表
     */
    public void loadInterceptors(Map<String, RouteMeta> interceptors);
}
