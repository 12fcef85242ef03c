package com.uc.vmlite.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ExceptionInterceptor implements Interceptor {
    public ExceptionInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        try {
            Request original = chain.request();
            response = chain.proceed(original);
        } catch (Throwable e) {
            // java.lang.SecurityException: Permission denied (missing INTERNET permission?)
            if("Permission denied (missing INTERNET permission?)".equals(e.getMessage())
                    || e instanceof SecurityException) {
                // A security failure, such as a missing INTERNET permission, is reported as an
                // IOException so the call fails through the normal failure path.
                throw new IOException(e);
            } else if(e instanceof IOException) {
               throw e;
            } else {
                // Other throwables are wrapped so they leave the chain as the IOException that
                // intercept may throw.
                throw new IOException(e);
            }
        }
        return response;
    }
}
