/*
 * Runs every interceptor attached to a route request and reports one combined result to the
 * caller's callback. A latch sized to the number of interceptors is shared through a ChainCallback
 * that each interceptor receives. Each onFound counts the latch down by one, and an onError drops
 * it to zero at once. The caller's callback fires once, when the count reaches zero: onError if an
 * exception was stored on the request, onFound otherwise.
 */
package com.uc.vmlite.router.api.dispatch;

import com.uc.vmlite.router.api.RouteCallback;
import com.uc.vmlite.router.api.RouteInterceptor;
import com.uc.vmlite.router.api.dispatch.handler.Interceptor2;
import com.uc.vmlite.router.api.request.InstanceCreator;
import com.uc.vmlite.router.api.request.RouteRequest;
import com.uc.vmlite.router.model.RouteMeta;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class InterceptorProcessor implements Interceptor2 {

    /**
     * A simple implement of CountDownLatch
     */
    private static class InterceptorLatch extends CountDownLatch{
        public InterceptorLatch(int count) {
            super(count);
        }

        /**
         * Counts down until zero, so one error completes the latch however many interceptors have
         * not yet answered.
         */
        public void releaseAll() {
            while (getCount()>0)
                countDown();
        }
    }

    private static class ChainCallback implements RouteCallback {
        private InterceptorLatch latch = null;
        private  RouteCallback callback = null;
        /**
         * Guards against a second dispatch. After an error releases the latch, later onFound calls
         * from other interceptors also see a zero count, but compareAndSet lets only the first
         * caller through.
         */
        private final AtomicBoolean dispatched = new AtomicBoolean(false);

        public ChainCallback(InterceptorLatch latch, RouteCallback callback) {
            this.latch = latch;
            this.callback = callback;
        }

        @Override
        public void onFound(RouteRequest request) {
            latch.countDown();
            dispatchResult(request);
        }

        @Override
        public void onError(RouteRequest request, Throwable exception) {
            request.setException(exception);
            latch.releaseAll();
            dispatchResult(request);
        }

        private void dispatchResult(RouteRequest request){
            // Example with three interceptors: after two onFound calls the count is 1 and nothing
            // is sent; the third call brings it to 0 and the caller gets onFound.
            if (latch.getCount()>0 || !dispatched.compareAndSet(false, true))
                return ;
            if (request.getException()!=null)
                callback.onError(request, request.getException());
                else
                    callback.onFound(request);
        }
    }


    @Override
    public void intercept(RouteRequest request, RouteCallback callback) {
        final Set<RouteMeta<RouteInterceptor>> interceptors = request.getInterceptors();
        // With no interceptors the request passes straight through.
        if (interceptors == null||interceptors.size()<=0)   {
            callback.onFound(request);
            return ;
        }

        // Create a new or obtain a concerned interceptor's instance
        InterceptorLatch latch = new InterceptorLatch(interceptors.size());
        ChainCallback newCallback = new ChainCallback(latch, callback);

        for (RouteMeta<RouteInterceptor>  routeMeta : interceptors) {
            InstanceCreator<RouteInterceptor> creator = new InstanceCreator(routeMeta);
            RouteInterceptor interceptor = creator.create();
            // An interceptor that cannot be created counts as passed, so the latch can still reach
            // zero.
            if (interceptor == null) {
                newCallback.onFound(request);
                continue;
            }
            applyInterceptor(interceptor, request, newCallback);
            // Interceptors may answer later, and the loop does not wait for them. It stops early
            // only when a synchronous answer, such as an error, has already brought the count to
            // zero, so the remaining interceptors are neither created nor run.
            if (latch.getCount()<=0)
                break ;
        }
    }

    private void applyInterceptor(RouteInterceptor interceptor, RouteRequest request,ChainCallback callback) {
        if (interceptor == null)
            return ;
            interceptor.process(request, callback);

    }
}
