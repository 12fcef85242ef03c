/*
 * Process-wide router that turns URLs into RouteRequest objects and starts the matching
 * activities. On navigate, the inner Navigator runs the optional RouteInterceptor before
 * navigateWithListener. That method resolves the target through the dispatch Navigator, reports
 * found or lost to the listener, runs the InterceptorProcessor unless the request skips
 * interceptors, and then calls launch. addRouteGroup must be called before any navigation, because
 * navigate throws while the dispatch Navigator is not initialized.
 */
package com.uc.vmlite.router.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.uc.vmlite.router.api.dispatch.InterceptorProcessor;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.router.api.dispatch.handler.Interceptor2;
import com.uc.vmlite.router.api.dispatch.handler.NavigationHandler;
import com.uc.vmlite.router.api.request.RouteRequest;
import com.uc.vmlite.router.model.RouteGroup;

public final class Router {
    private RouteInterceptor interceptor;
    private Interceptor2 handler;
    /**
     * Despite its type name, this dispatch Navigator resolves targets and starts activities; the
     * inner Navigator below only builds and navigates requests.
     */
    private com.uc.vmlite.router.api.dispatch.Navigator metaLoader;

    private Navigator navigator;

    private ContextProvider contextProvider;

    private Router() {
        // interceptor and contextProvider start null; the constructor then installs the default
        // handler, navigator and dispatch Navigator.
        interceptor = null;
        handler = null;
        metaLoader = null;
        navigator = null;
        contextProvider = null;

        // 默认实现的拦截逻辑
        handler = new InterceptorProcessor();
        // 默认跳转器
        navigator = new Navigator();
        metaLoader = new com.uc.vmlite.router.api.dispatch.Navigator();
    }

    public static Router getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addRouteGroup(RouteGroup routeGroup) {
        metaLoader.init(routeGroup);
    }

    public void setContextProvider(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public void init(Application app) {
        // Below API 14, init returns early, so RouteParams is not installed and no lifecycle
        // callbacks are registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }

        RouteParams.install(app);

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private RouteRequest lookupMeta(String url) {
        return navigator.createRoute(url);
    }

    /**
     * Builds a RouteRequest from a URL without resolving or launching it.
     */
    public static RouteRequest findRoute(String url) {
        return getInstance().lookupMeta(url);
    }

    private void navigateWithListener(Context context, RouteRequest request, int requestCode, NavigationListener listener) {
        metaLoader.resolveUri(request);

        if (request.getTargetMeta() == null) {
            // navigation failed
            if (listener != null) {
                listener.onLost(request);
            }
            return;
        }

        if (listener != null) {
            listener.onFound(request);
        }

        // Interceptors run only after onFound has already been sent to the listener, so a listener
        // may hear onFound for a request that is then not launched.
        if (!request.isInterceptorsSkipped()) {
            handler.intercept(request, new RouteCallback() {
                @Override
                public void onFound(RouteRequest request) {
                    launch(context, request, requestCode);
                }

                @Override
                public void onError(RouteRequest request, Throwable t) {
                    // On interceptor error, the launch still goes ahead only when the request's
                    // own request code is 2; the requestCode passed to launch is this method's
                    // argument.
                    if (request.getRequestCode() == 2) {
                        launch(context, request, requestCode);
                    }
                }
            });
        } else {
            launch(context, request, requestCode);
        }
    }

    private void launch(Context context, RouteRequest request, int requestCode) {
        // context can be provided by clients.
        // we only use contextProvider if the provided context is null.
        if (context == null) {
            // contextProvider is installed by RouterInitializer and returns the top activity;
            // without a context from either source, the launch is silently skipped.
            if (contextProvider != null) {
                context = contextProvider.getContext();
            }
        }

        if (context == null) {
            return;
        }

        metaLoader.startActivity(context, request, requestCode);
    }

    private class Navigator implements NavigationHandler {
        public RouteRequest createRoute(String uri) {
            return RouteRequest.fromUrl(this, uri);
        }

        @Override
        public void navigate(final Context context, final RouteRequest request, final int requestCode, final NavigationListener listener) {
            // Throws until addRouteGroup has initialized the dispatch Navigator; nothing is
            // resolved or reported to the listener in that case.
            if (!metaLoader.isInitialized()) {
                throw new RuntimeException("please setRouterMetaLoader before navigation!!!");
            }

            if (interceptor == null) {
                navigateWithListener(context, request, requestCode, listener);
            } else {
                interceptor.process(request, new RouteCallback() {

                    @Override
                    public void onFound(RouteRequest request) {
                        navigateWithListener(context, request, requestCode, listener);
                    }

                    @Override
                    public void onError(RouteRequest request, Throwable t) {
                        // A failing RouteInterceptor ends navigation here, with only onLost sent.
                        if (listener != null) {
                            listener.onLost(request);
                        }
                    }
                });
            }
        }
    }

    private static class InstanceHolder {
        /**
         * Created by class initialization on the first getInstance call, once per process.
         */
        private static Router INSTANCE = new Router();
    }

    public interface ContextProvider {
        Context getContext();
    }
}
