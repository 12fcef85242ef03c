/*
 * Carries everything one navigation needs: the parsed URI, extras, params, options, target route
 * and interceptors, plus an error slot that interceptors fill. It is built through chained calls,
 * usually starting from fromUrl. fromUrl also supplies the handler that navigate delegates to.
 */
package com.uc.vmlite.router.api.request;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.uc.vmlite.router.api.NavigationListener;
import com.uc.vmlite.router.api.RouteInterceptor;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.router.api.dispatch.handler.NavigationHandler;
import com.uc.vmlite.router.model.RouteMeta;

import java.util.Set;

public final class  RouteRequest {

    private Bundle extras;
    private Uri uri;
    private RouteParams params;
    private RouteMeta<? extends Activity> targetMeta;
    private Set<String> queryKeys;
    /**
     * Null until set; InterceptorProcessor treats null or empty as having no interceptors.
     */
    private Set<RouteMeta<RouteInterceptor>> interceptors = null;
    private Bundle options;                 // 启动参数
    private int requestCode = 0;
    private boolean interceptorsSkipped = false;
    private boolean animated = false;
    /**
     * Set by the interceptor chain on error; whether it is present decides if the caller gets
     * onError or onFound.
     */
    private Throwable exception = null;
    private String url;
    private NavigationHandler navigationHandler = null;

    public RouteRequest() {
        this.queryKeys = null;
    }

    public void navigate() {
        // Passes no context, a request code of -1 and no listener.
        navigate(null, -1, null);
    }

    public void navigate(Context context, int requestCode, NavigationListener navigationListener) {
        // Requires a handler, and only fromUrl sets one, so a request made with the plain
        // constructor has none.
        navigationHandler.navigate(context, this, requestCode, navigationListener);
    }

    public Uri getUri() {
        return uri;
    }

    public RouteRequest putExtras(Bundle details) {
        if (extras == null) {
            // The first Bundle is adopted as is, not copied, so later withString or withInt calls
            // write into the caller's Bundle. Later calls merge with putAll, and equal keys are
            // replaced.
            extras = details;
        } else {
            extras.putAll(details);
        }
        return this;
    }

    public RouteRequest setParams(RouteParams params) {
        this.params = params;
        return this;
    }

    public RouteRequest withParams(RouteParams params) {
        return setParams(params);
    }

    public RouteParams getParams() {
        return params;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Set<RouteMeta<RouteInterceptor>> getInterceptors() {
        return interceptors;
    }

    public RouteMeta<? extends Activity> getTargetMeta() {
        return targetMeta;
    }

    public void setTargetMeta(RouteMeta<? extends Activity> routeMeta) {
        targetMeta = routeMeta;
    }

    public RouteRequest skipInterceptors() {
        this.interceptorsSkipped = true;
        return this;
    }

    /**
     * The started activity slides in over the current one.
     */
    public RouteRequest withAnimation() {
        this.animated = true;
        return this;
    }

    public boolean isAnimated() {
        return animated;
    }

    /**
     * Ends the chain of settings; the request is ready to navigate.
     */
    public RouteRequest build() {
        return this;
    }

    public boolean isInterceptorsSkipped() {
        return interceptorsSkipped;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Bundle getOptions() {
        return options;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public Throwable getException() {
        return exception;
    }

    private void ensureExtras() {
        if(extras == null) {
            // Created lazily, so the typed setters work without a prior putExtras.
            extras = new Bundle();
        }
    }

    public RouteRequest withString(String key, String value) {
        ensureExtras();
        extras.putString(key, value);
        return this;
    }

    public RouteRequest withInt(String key, int value) {
        ensureExtras();
        extras.putInt(key, value);
        return this;
    }

    public static RouteRequest fromUrl(NavigationHandler handler, String url){
        RouteRequest request =new RouteRequest();
        request.navigationHandler = handler;
        request.url = url;
        // Parsing failures are swallowed, such as an opaque URI whose query names cannot be read.
        // The request keeps whatever was set before the failure.
        try{
            // Each query parameter becomes a string extra: "?id=7&tab=a" gives id="7" and tab="a".
            // For a repeated name, getQueryParameter keeps only the first value.
            request.uri = Uri.parse(url);
            if (request.uri != null) {
                String[] queryParams = request.uri.getQueryParameterNames().toArray(new String[0]);
                for (String key : queryParams)
                    request.withString(key, request.uri.getQueryParameter(key));
            }
        }catch (Exception ex){

        }
        return request;
    }
}
