/*
 * Sets up the Router singleton: it calls init with the application, registers AppRouteTable's
 * routes, then supplies the top activity as the fallback context for launches given none.
 */
package com.uc.vmlite.router;

import android.app.Application;
import android.content.Context;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.router.api.Router;

public class RouterInitializer {

    public static void init(Application app) {
        Router.getInstance().init(app);

        Router.getInstance().addRouteGroup(new AppRouteTable());

        Router.getInstance().setContextProvider(new Router.ContextProvider() {
            @Override
            public Context getContext() {
                return BaseApplication.getInstance().getTopActivity();
            }
        });
    }
}
