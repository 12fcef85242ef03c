/*
 * Process-wide HTTP client that sends GET, form POST and multipart requests through OkHttp and
 * keeps successful bodies in a disk cache keyed by URL plus query. The *WithPolicy methods choose
 * between network and cache according to CachePolicy. Network calls run asynchronously, and
 * handleResponse or notifyFailure post their results to the main looper, while cache reads answer
 * on the calling thread. A ResponseCallback's onSuccess return value decides whether the body is
 * written to the cache. The disk cache initializes on a background task, so reads and writes
 * before it is ready behave as a cache miss or a skipped write.
 */
package com.uc.vmlite.network;

import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.utils.LogUtils;
import com.uc.vmlite.utils.ProcessUtils;
import com.uc.vmlite.utils.StethoUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.cache.CacheEntry;
import com.uc.vmlite.utils.cache.DiskCache;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class NetworkEngine {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * engine.
     */
    private static volatile NetworkEngine instance = null;
    /**
     * Static, but assigned in the constructor, which runs once for the singleton.
     */
    private static OkHttpClient httpClient = null;
    private Handler mainHandler;
    private DiskCache diskCache;

    private NetworkEngine() {
        initClient();
    }

    public static NetworkEngine getInstance() {
        // The first check avoids locking once the instance exists; the second check, inside the
        // lock, stops two threads from both constructing one.
        if (NetworkEngine.instance == null) {
            synchronized (NetworkEngine.class) {
                if (NetworkEngine.instance == null) {
                    NetworkEngine.instance = new NetworkEngine();
                }
            }
        }
        return NetworkEngine.instance;
    }

    private void initClient() {
        mainHandler = new Handler(Looper.getMainLooper());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(200, TimeUnit.SECONDS);
        builder.readTimeout(200, TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);
        configureClient(builder);
        httpClient = builder.build();
        initCache();
    }

    private void configureClient(OkHttpClient.Builder okHttpClientBuilder){
        // The exception-wrapping interceptor is added only in the channel process; the Stetho
        // helper is given the builder in every process.
        if (ProcessUtils.isChannelProcess()) {
            okHttpClientBuilder.addInterceptor(new ExceptionInterceptor());
        }
        StethoUtils.addStethoInterceptor(okHttpClientBuilder);
    }

    private void initCache() {
        // A configured gPathCache path wins; otherwise the app's cache directory from the image
        // loader's StorageUtils is used.
        String filePath = AppConfig.getConfig("gPathCache");
        File cachePath = null;
        if (filePath == null) {
            cachePath = StorageUtils.getCacheDirectory(BaseApplication.getAppContext());
        } else {
            cachePath = new File(filePath);
        }
        diskCache = new DiskCache(cachePath);
        // Initialization runs off the calling thread, so isInitialized stays false until it
        // finishes, and cache calls made in that window return null or skip the write.
        BackgroundTask.fromRunnable(new Runnable() {
            @Override
            public void run() {
                diskCache.initialize();
            }
        }).execute();
    }


    /**
     * Returns the cached body under the same key that handleResponse writes, or null when the
     * cache is not ready, the entry is missing or empty, or it is expired for the given number of
     * hours.
     */
    public String readFreshCache(String url, BaseRequest2 params, int keepHours) {
        String saveKey = params.appendQuery(url);
        if (!diskCache.isInitialized()) {
            return null;
        }
        CacheEntry.CacheEntryMeta meta = diskCache.get(saveKey);
        if (meta == null || StringUtils.isEmptyBytes(meta.data)) {
            return null;
        }
        // Zero or negative hours skip the age check and return any stored entry.
        if (keepHours <= 0) {
            return new String(meta.data);
        }
        // The 3600L literal makes the product a long, so 24 hours gives 86,400,000 ms without int
        // overflow.
        long keepMillis = keepHours * 3600L * 1000;
        boolean expired = meta.isExpired(keepMillis);
        if (!expired) {
            return new String(meta.data);
        }
        return null;
    }

    /**
     * Dispatches a GET according to the policy; a null policy makes the switch throw
     * NullPointerException.
     */
    public void getWithPolicy(final String url, final BaseRequest2 params, final CachePolicy policy, final ResponseCallback callback) {
        switch (policy) {
            case NETWORK_FIRST_CACHE_AFTER:
                getRequest(url, params, new ResponseCallback() {
                    @Override
                    public void onError(ApiException error) {
                        LogUtils.Logger.logError(this,"submitRequest error mode:NETWORK_FIRST_CACHE_AFTER",error);
                        // After a network error the caller gets the fresh cache entry, or an
                        // ApiException "no cache data" if there is none; both arrive on the main
                        // thread because notifyFailure and handleResponse post this onError there.
                        loadFreshCache(url, params, policy.cacheTime, callback);
                    }
                    @Override
                    public boolean onSuccess(String json) {
                        if(callback != null) {
                            return callback.onSuccess(json);
                        }
                        // Returning false when no callback was given keeps handleResponse from
                        // caching the body.
                        return false;
                    }
                });
                break;
            case ONLY_CACHE_NO_NETWORK:
                loadFreshCache(url, params, policy.cacheTime, callback);
                break;
            case NO_CACHE_ONLY_NETWORK:
                getRequest(url, params, callback);
                break;
            // A cache hit calls onSuccess directly on the calling thread and discards its return
            // value, so the cached body is not saved again; a miss or an empty entry falls through
            // to the network.
            case CACHE_FIRST_NETWORK_AFTER:
                String cacheData = readFreshCache(url, params, policy.cacheTime);
                if (!StringUtils.isEmpty(cacheData)) {
                    if(callback != null){
                        callback.onSuccess(cacheData);
                    }
                } else {
                    getRequest(url, params, new ResponseCallback() {
                        @Override
                        public void onError(ApiException error) {
                            if(callback != null) {
                                callback.onError(error);
                            }
                        }

                        @Override
                        public boolean onSuccess(String json) {
                            if(callback != null) {
                                return callback.onSuccess(json);
                            }
                            return false;
                        }
                    });
                }
                break;
        }
    }

    public void getRequest(final String url, final BaseRequest2 params, final ResponseCallback callback){
        // The parameters go into the URL itself; only the base URL is logged.
        String paramUrl = params.buildUrl(url);
        LogUtils.Logger.log("OKHttp","submitRequest url = " + url);
        Request request = new Request.Builder()
                .url(paramUrl)
                .build();

        // enqueue runs the call on OkHttp's dispatcher threads and returns at once; both outcomes
        // are forwarded through helpers that post to the main looper.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response, url, params, callback);
            }
        });
    }

    /**
     * Calls onSuccess with a fresh cached body, otherwise onError with "no cache data"; both run
     * synchronously on the calling thread.
     */
    public void loadFreshCache(String url, BaseRequest2 params, int keepHours, final ResponseCallback callback) {
        String cacheData = readFreshCache(url, params, keepHours);
        if (!StringUtils.isEmpty(cacheData)){
            if(callback != null){
                callback.onSuccess(cacheData);
            }
        } else {
            if(callback != null){
                callback.onError(new ApiException("no cache data"));
            }
        }
    }

    /**
     * Same lookup as readFreshCache, but without the check for empty data; postWithPolicy reads
     * the cache through this one.
     */
    public String readCache(String url, BaseRequest2 params, int keepHours) {
        String saveKey = params.appendQuery(url);
        if (!diskCache.isInitialized()) {
            return null;
        }
        CacheEntry.CacheEntryMeta meta = diskCache.get(saveKey);
        if (meta == null) {
            return null;
        }
        if (keepHours <= 0) {
            return new String(meta.data);
        }
        long keepMillis = keepHours * 3600L * 1000;
        boolean expired = meta.isExpired(keepMillis);
        if (!expired) {
            return new String(meta.data);
        }
        return null;
    }

    /**
     * Mirrors getWithPolicy for POST, with the cache fallback going through loadCache and
     * readCache instead of their fresh variants.
     */
    public void postWithPolicy(final String url, final BaseRequest2 params, final CachePolicy policy, final ResponseCallback callback) {
        switch (policy) {
            case NETWORK_FIRST_CACHE_AFTER:
                postRequest(url, params, new ResponseCallback() {
                    @Override
                    public void onError(ApiException error) {
                        LogUtils.Logger.logError(this,"submitRequest error mode:NETWORK_FIRST_CACHE_AFTER",error);
                        loadCache(url, params, policy.cacheTime, callback);
                    }
                    @Override
                    public boolean onSuccess(String json) {
                        if(callback != null) {
                            return callback.onSuccess(json);
                        }
                        return false;
                    }
                });
                break;
            case ONLY_CACHE_NO_NETWORK:
                loadCache(url, params, policy.cacheTime, callback);
                break;
            case NO_CACHE_ONLY_NETWORK:
                postRequest(url, params, callback);
                break;
            case CACHE_FIRST_NETWORK_AFTER:
                String cacheData = readCache(url, params, policy.cacheTime);
                if (!StringUtils.isEmpty(cacheData)) {
                    if(callback != null){
                        callback.onSuccess(cacheData);
                    }
                } else {
                    postRequest(url, params, new ResponseCallback() {
                        @Override
                        public void onError(ApiException error) {
                            if(callback != null) {
                                callback.onError(error);
                            }
                        }

                        @Override
                        public boolean onSuccess(String json) {
                            if(callback != null) {
                                return callback.onSuccess(json);
                            }
                            return false;
                        }
                    });
                }
                break;
        }
    }

    public void postRequest(final String url, final BaseRequest2 params, final ResponseCallback callback){
        // An empty URL returns without sending anything and without calling the callback, so the
        // caller never hears back.
        if(StringUtils.isEmpty(url))
            return;
        FormBody.Builder builder = new FormBody.Builder();
        // Each entry from getAllParams becomes one form field, added in the map's iteration order.
        Map<String,String> allParams = params.getAllParams();
        Iterator<Entry<String, String>> iterator = allParams.entrySet().iterator();
        while(iterator.hasNext()) {
            Entry<String,String> item = iterator.next();
            builder.add(item.getKey(),item.getValue());
        }

        RequestBody body = builder.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        LogUtils.Logger.log("OKHttp","submitPostRequest url = " + url);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response, url, params, callback);
            }
        });
    }

    public void loadCache(String url, BaseRequest2 params, int keepHours, final ResponseCallback callback) {
        String cacheData = readCache(url, params, keepHours);
        if (!StringUtils.isEmpty(cacheData)){
            if(callback != null){
                callback.onSuccess(cacheData);
            }
        } else {
            if(callback != null){
                callback.onError(new ApiException("no cache data"));
            }
        }
    }

    /**
     * Wraps the transport failure in an ApiException and delivers it on the main looper, the same
     * thread handleResponse uses.
     */
    private void notifyFailure(IOException e, final ResponseCallback callback) {
        final ApiException error = new ApiException(e);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onError(error);
                }
            }
        });
    }


    /**
     * Sends params as a multipart form, including the optional file upload and payload parts;
     * progress receives byte counts while the body is being written.
     */
    public void postMultipart(final String url, final BaseRequest2 params, final ResponseCallback callback, final ProgressCallback progress){
        MultipartBody multipartBody = buildMultipartBody(params, progress);
        final Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        LogUtils.Logger.log("OKHttp","submitPostRequest url = " + url);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response, url, params, callback);
            }
        });
    }
    /**
     * onProgress is called from inside the request body's writeTo, on the thread writing the
     * request, and is not posted to the main looper.
     */
    public interface ProgressCallback extends ResponseCallback{
        void onProgress(long totalLen, long cursor);
    }

    /**
     * Reads the body on the OkHttp thread, then posts the outcome to the main looper; the body is
     * written to the cache only when onSuccess returns true.
     */
    private void handleResponse(Response response, String url, BaseRequest2 params, ResponseCallback callback) {
        if (response.isSuccessful()) {
            try {
                // string() consumes and closes the body; a read failure becomes an ApiException
                // carrying the HTTP status code.
                final String body = response.body().string();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                if(callback.onSuccess(body)){
                                    // The key matches the one that readCache and readFreshCache
                                    // build, so a later cache read finds this body.
                                    String saveKey = params.appendQuery(url);
                                    saveCacheAsync(saveKey, body);
                                }
                            }
                        }
                    });
                }
            } catch (final IOException e) {
                final ApiException error = new ApiException(response.code(), e);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    });
                }
            }
        } else {
            // Non-2xx responses report the status code and message, and the unread body is closed
            // here because nothing else consumes it.
            final ApiException error = new ApiException(response.code(), response.message());
            Util.closeQuietly(response.body());
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds every parameter as a text form part, then an optional file part and an optional stream
     * payload part; both of those stream through the sink and report progress.
     */
    private MultipartBody buildMultipartBody(BaseRequest2 params, final ProgressCallback progress) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String,String> allParams = params.getAllParams();
        Iterator<Entry<String, String>> iterator = allParams.entrySet().iterator();
        while(iterator.hasNext()) {
            Entry<String,String> item = iterator.next();
            builder.addFormDataPart(item.getKey(),item.getValue());
        }

        final BaseRequest2.FileUpload upload = params.getUpload();
        if (upload != null) {
            RequestBody fileBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(upload.contentType);
                }

                @Override
                public long contentLength() {
                    // The declared length is the file's size at the moment OkHttp asks for it, and
                    // progress uses this value as the total.
                    return upload.file.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    Source source = null;
                    try {
                        source = Okio.source(upload.file);
                        long contentLength = contentLength();
                        long readBytes = 0L;
                        long bytesRead = 0;
                        while (true) {
                            // Reads up to 8192 bytes from the file straight into the sink buffer;
                            // emitCompleteSegments pushes full segments out, so buffered memory
                            // stays bounded and progress tracks what has been handed to the sink.
                            bytesRead = source.read(sink.buffer(), 8192L);
                            if (bytesRead == -1)
                                break;
                            readBytes += bytesRead;
                            sink.emitCompleteSegments();
                            if (progress != null) {
                                progress.onProgress(contentLength, readBytes);
                            }
                        }
                    } finally {
                        Util.closeQuietly(source);
                    }

                }
            };
            // The upload's fileName is used as the form part name, and the file path is sent as
            // the part's filename.
            builder.addFormDataPart(upload.fileName, upload.file.getPath(), fileBody);
        }

        final BaseRequest2.Payload payload = params.getPayload();
        if (payload != null) {
            RequestBody postBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(payload.contentType);
                }

                @Override
                public long contentLength() {
                    // A positive payload.length wins; otherwise available() estimates the stream
                    // size, and any exception yields 0.
                    long available = 0L;
                    try {
                        if (payload.length > 0) {
                            available = payload.length;
                        } else {
                            available = payload.stream.available();
                        }
                    } catch (Exception e) {
                    }
                    return available;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    Source source = null;
                    try {
                        source = Okio.source(payload.stream);
                        long contentLength = contentLength();
                        // Read in chunks of at most 8192 bytes, stopping at the declared length
                        long byteCount = contentLength < 8192L ? contentLength : 8192L;
                        long totalBytes = 0L;
                        while (true) {
                            // Example with a declared length of 20000: the reads ask for 8192,
                            // 8192, then 3616 once the remaining count drops below 8192; the loop
                            // then stops on the length check, or, with no fixed length, when
                            // byteCount reaches 0.
                            long read = source.read(sink.buffer(), byteCount);
                            // A declared length of 0 sets byteCount to 0, so the loop exits on its
                            // first pass and the part is written empty.
                            if (read == -1L || byteCount <= 0L) {
                                break;
                            }
                            totalBytes += read;
                            sink.emitCompleteSegments();
                            if (progress != null) {
                                progress.onProgress(contentLength, totalBytes);
                            }
                            if (payload.length > 0 && totalBytes >= payload.length) {
                                break;
                            }
                            if (contentLength - totalBytes < 8192L) {
                                byteCount = contentLength - totalBytes;
                            }
                        }
                    } finally {
                        Util.closeQuietly(source);
                    }
                }
            };
            // partName names the form field, and fileName is sent as the part's filename.
            builder.addFormDataPart(payload.partName, payload.fileName, postBody);
        }
        return builder.build();
    }

    /**
     * Writes on a background task so that disk I/O does not block the main-thread callback in
     * handleResponse.
     */
    private void saveCacheAsync(final String key, final String cacheData) {
        BackgroundTask.fromRunnable(new Runnable() {
            @Override
            public void run() {
                // 300000 ms is five minutes, stored as the entry's ttl and softTtl.
                writeCache(key, cacheData, 300000);
            }
        }).execute();
    }

    private void writeCache(String key, String cacheData, long keepMills) {
        // Writes made before the background initialization finishes are dropped.
        if (!diskCache.isInitialized()) {
            return;
        }
        CacheEntry.CacheEntryMeta meta = new CacheEntry.CacheEntryMeta();
        meta.size = cacheData.length();
        meta.createTime = System.currentTimeMillis();
        meta.ttl = System.currentTimeMillis() + keepMills;
        meta.softTtl = keepMills + System.currentTimeMillis();
        // getBytes here and the new String calls in the readers both use the platform default
        // charset, so the two conversions match.
        meta.data = cacheData.getBytes();
        diskCache.put(key, meta);
    }

    public enum CachePolicy {
        NO_CACHE_ONLY_NETWORK, ONLY_CACHE_NO_NETWORK, CACHE_FIRST_NETWORK_AFTER, NETWORK_FIRST_CACHE_AFTER;
        /**
         * Enum constants are shared singletons, so withCacheTime changes cacheTime for every user
         * of that constant, and the value from the latest call applies to all later requests.
         */
        public int cacheTime = 0;
        public CachePolicy withCacheTime(int hours){
            cacheTime = hours;
            return this;
        }
    }

    /**
     * onSuccess returns whether the body should be cached; NetworkEngine calls it on the main
     * looper for network results and on the calling thread for cache hits.
     */
    public interface ResponseCallback {
        void onError(ApiException error);
        boolean onSuccess(String json);
    }

}
