/*
 * Runs one network request described by a Config and delivers a parsed Result to the Config's
 * callback on the main thread. execute picks GET or POST from the mode and hands the shared
 * callback to the NetworkEngine singleton along with the cache policy. The engine reports back
 * through that callback, whose success path parses the body on a new thread with the subclass's
 * parse and posts the outcome back to the main looper. The cancelled flag is read at each stage,
 * so setCancelled(true) silences any delivery that has not happened yet.
 */
package com.uc.vmlite.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

public abstract class BaseRequest {

    protected boolean cancelled;
    protected Handler mainHandler;
    protected Config config;
    /**
     * Returning true from onSuccess tells NetworkEngine to save the raw body in its disk cache;
     * this callback returns true before parsing even starts, so the body is saved whatever parse
     * later yields.
     */
    protected NetworkEngine.ResponseCallback callback = new NetworkEngine.ResponseCallback() {
        @Override
        public void onError(final ApiException error) {
            if (cancelled) {
                return;
            }
            if (config == null || config.callback == null) {
                return;
            }
            config.callback.onError(error);
        }

        @Override
        public boolean onSuccess(final String data) {
            if (cancelled) {
                return true;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // parse runs off the main thread; a JSONException or any other exception
                        // lands in the catch below and is reported through onError.
                        final Result result = parse(data);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cancelled) {
                                    return;
                                }
                                if (config == null || config.callback == null) {
                                    return;
                                }
                                // A null result from parse is reported as an error carrying a
                                // plain Exception rather than being passed on as a Result.
                                if (result == null) {
                                    config.callback.onError(new Exception());
                                    return;
                                }
                                // Overwrites any tag that parse may have set with the tag taken
                                // from Config.
                                result.requestTag = config.requestTag;
                                config.callback.onSuccess(result);
                            }
                        });
                    } catch (final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cancelled) {
                                    return;
                                }
                                if (config == null || config.callback == null) {
                                    return;
                                }
                                config.callback.onError(e);
                            }
                        });
                    }
                }
            }).start();
            return true;
        }
    };

    public BaseRequest(Config config) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.config = config;
    }

    public BaseRequest execute() {
        // Clearing the flag lets a request object that was cancelled be executed again.
        cancelled = false;
        Config config = this.config;
        if (config != null) {
            // Any mode other than MODE_POST, including the default MODE_GET, goes out as a GET;
            // cachePolicy must be set beforehand because the engine switches on it.
            if (config.mode == Config.MODE_POST) {
                NetworkEngine.getInstance().postWithPolicy(config.url, config.params, config.cachePolicy, callback);
            } else {
                NetworkEngine.getInstance().getWithPolicy(config.url, config.params, config.cachePolicy, callback);
            }
        }
        return this;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Subclasses turn the raw response body, whether fresh or read from the cache, into a Result;
     * returning null makes the request fail.
     */
    protected abstract Result parse(String json) throws JSONException;

    public static class Config {

        protected int mode = MODE_GET;
        public static final int MODE_GET = 1;
        public static final int MODE_POST = 2;

        public Callback2 callback;
        public String url = null;
        public int requestTag = 0;
        public Config setUrl(String url) {
            this.url = url;
            return this;
        }

        public Config setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Copied onto the Result, so the callback can tell which request it answers; cache age
         * limits come from cachePolicy.
         */
        public Config setRequestTag(int requestTag) {
            this.requestTag = requestTag;
            return this;
        }
        public BaseRequest2 params;
        public Config setParams(BaseRequest2 params) {
            this.params = params;
            return this;
        }

        public Callback2 getCallback() {
            return callback;
        }

        public Config setCallback(Callback2 callback) {
            this.callback = callback;
            return this;
        }

        public NetworkEngine.CachePolicy cachePolicy;
        public Config setCachePolicy(NetworkEngine.CachePolicy policy) {
            this.cachePolicy = policy;
            return this;
        }

    }

    public interface Callback2 {
        void onSuccess(Result data);

        void onError(Exception e);
    }

    public static class Result<T> {
        public int statusCode;
        public T data;
        public String message;
        public int requestTag;
        public int nextPage;
        public String errorMessage;

    }
}
