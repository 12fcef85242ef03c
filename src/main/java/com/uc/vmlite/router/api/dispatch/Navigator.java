/*
 * Holds the lookup tables built from a RouteGroup, resolves a request's URI to a target route, and
 * starts the target activity with the request's extras, params and options. init must run before
 * resolveUri can find anything. resolveUri sets the target on the request, and startActivity then
 * reads it.
 */
package com.uc.vmlite.router.api.dispatch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.uc.vmlite.router.model.RouteGroup;
import com.uc.vmlite.router.model.RouteMeta;
import com.uc.vmlite.router.api.request.RouteRequest;

import java.util.HashMap;
import java.util.Map;

public class Navigator {
    private RouteGroup routeTable = null;
    private boolean initialized = false;

    /**
     * Filled by the group's loadInterceptors in init.
     */
    private Map<String, RouteMeta> pathRoutes;
    /**
     * Keyed by the full URI string and read by resolveUri.
     */
    private Map<String, RouteMeta> uriRoutes;

    public Navigator() {
        this.initialized = false;
        pathRoutes = new HashMap<>();
        uriRoutes = new HashMap<>();
    }

    public void init(RouteGroup group) {
        // A null group leaves the previous tables and the initialized flag as they were.
        if (group == null) {
            return;
        }

        // Clearing first makes a repeated init replace the tables rather than merge into them.
        uriRoutes.clear();
        pathRoutes.clear();

        group.loadRoutes(uriRoutes);
        group.loadInterceptors(pathRoutes);

        this.initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void startActivity(Context context, RouteRequest request, int requestCode) {
        // Without a resolved target nothing is started.
        RouteMeta<? extends Activity> targetMeta = request.getTargetMeta();
        if (targetMeta == null)
            return;

        switch (targetMeta.getType()) {
            case ACTIVITY:
                Intent intent = new Intent(context, targetMeta.getDestination());

                // Set parameter
                if (request.getExtras() != null)
                    intent.putExtras(request.getExtras());

                if (request.getParams() != null)
                    request.getParams().attachTo(intent);

                // use activity's start method
                try {
                    // A positive request code needs the context to be an Activity. A failed cast,
                    // or any other exception while starting, is caught below and ignored, so the
                    // caller gets no sign of it.
                    if (requestCode>0) {
                        ((Activity) context).startActivityForResult(intent, requestCode);
                    }
                    else
                    {
                        // The two-argument startActivity needs API 16. The one-argument form is
                        // chosen below that level (options are dropped there) or when no options are set.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || request.getOptions() == null) {
                            context.startActivity(intent);
                        } else {
                            context.startActivity(intent, request.getOptions());
                        }
                    }
                    // The transition applies only when the request asked for animation and the
                    // context is an Activity.
                    if (request.isAnimated() && context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    public void resolveUri(RouteRequest request){
        Uri uri = request.getUri();
        if (uri==null)
            return;
        String uriStr = uri.toString();
        RouteMeta targetMeta  = uriRoutes.get(uriStr);
        // An unknown URI leaves any target already on the request unchanged.
        if (targetMeta ==null)
            return;
        request.setTargetMeta(targetMeta);
    }
}
