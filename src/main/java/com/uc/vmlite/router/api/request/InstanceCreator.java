/*
 * Returns the object behind a non-activity route. It creates the object on first use through its
 * public no-argument constructor and stores it on the RouteMeta, so later calls for that route
 * return the same instance.
 */
package com.uc.vmlite.router.api.request;

import android.content.Context;
import android.os.Bundle;

import com.uc.vmlite.router.model.RouteMeta;

import java.lang.reflect.InvocationTargetException;

public class InstanceCreator<T> {
    private RouteMeta<T> provider;

    public InstanceCreator(RouteMeta<T> provider) {
        this.provider = provider;
    }

    public T create() {
        return createInstance(null,null);
    }

    public T createInstance(Bundle arguments, Context context) {
        Class<T> providerClazz = null;
        switch (provider.getType()) {
            case ACTIVITY:
                // Activities are started by the system, not instantiated here, so activity routes
                // are rejected.
                throw new RuntimeException("could not obtainInstance under non-interceptor type");
            default:
                Object object = null;
                providerClazz = provider.getDestination();
                try {
                    object = provider.getObject();
                    if (object == null) {
                        object = providerClazz.getConstructor().newInstance();
                    }
                    // Stored back on the route, so the next create for the same route finds it
                    // through getObject.
                    provider.setObject((T) object);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                // If construction fails, the error is printed and null is returned;
                // InterceptorProcessor treats that as a passed interceptor.
                return (T) object;
        }
    }

}
