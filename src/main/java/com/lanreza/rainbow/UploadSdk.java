/*
 * Process-wide configuration holder for the upload SDK. It keeps the app id, the upload URL and
 * pluggable providers for base request params, signing params, record params, task callbacks and
 * network checks. It also owns a main-thread Handler that UploadClient uses to post listener
 * callbacks. Each getter has a fallback when nothing is set: base and sign params come back as
 * empty maps, record params as null, and the network check uses NetworkFacade.isConnected. Base
 * params are fetched from their provider once and then cached.
 */
package com.lanreza.rainbow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.elverix.base.app.AppContext;
import com.elverix.base.network.NetworkFacade;

import java.util.HashMap;
import java.util.Map;

public class UploadSdk {


    /**
     * volatile backs the double-checked locking in getInstance.
     */
    private static volatile UploadSdk instance;

    String appId;

    private String uploadUrl;
    /**
     * Bound to the main Looper when the class loads, so posted runnables run on the main thread
     * whatever thread calls post.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UploadSdk getInstance() {
        if (instance == null) {
            synchronized (UploadSdk.class) {
                if (instance == null) {
                    instance = new UploadSdk();
                }
            }
        }
        return instance;
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void setDebugMode(boolean enabled) {
        // Sets a static flag on the SDK's own Logger, so the change applies process-wide.
        com.lanreza.rainbow.log.Logger.enabled = enabled;
    }

    public Context getContext() {
        return AppContext.getContext();
    }


    private Map<String, String> baseParams = new HashMap<>();
    /**
     * Set before the provider is asked, so it is asked at most once, even if it returns null; a
     * provider set after the first call is never used.
     */
    private boolean baseParamsLoaded = false;


    public Map<String, String> getGlobalParams() {
        if (!baseParamsLoaded) {
            baseParamsLoaded = true;
            BaseParamProvider provider = baseParamProvider;
            if (provider != null) {
                Map<String, String> customBaseParams = provider.onInitBaseRequestParam();
                if (customBaseParams != null) {
                    // Provider entries are copied into the cached map, and that same map is
                    // returned each time, so changes a caller makes to it persist.
                    baseParams.putAll(customBaseParams);
                }
            }
        }
        return baseParams;
    }

    public Map<String, String> getSignParams(Map<String, String> baseRequestParams, Map<String, String> cropImageParam) {
        ParamGenerator generator = paramGenerator;
        if (generator != null) {
            // Delegates fully, so a null from the generator is passed through as is.
            return generator.onGenerate(baseRequestParams, cropImageParam);
        }
        // Empty map when no signer has been set.
        return new HashMap<>(0);
    }


    private BaseParamProvider baseParamProvider;

    public void setParamsProvider(BaseParamProvider baseParamProvider) {
        this.baseParamProvider = baseParamProvider;
    }


    private RecordParamProvider recordParamProvider;

    public void setSaveRecordParamsBuilder(RecordParamProvider recordParamProvider) {
        this.recordParamProvider = recordParamProvider;
    }

    public Map<String, String> buildLogParams(UploadMasterInfo uploadInfo) {
        RecordParamProvider provider = recordParamProvider;
        if (provider != null) {
            return provider.onSaveRecordParams(uploadInfo);
        }
        // Unlike getSignParams, this returns null when no provider is set.
        return null;
    }

    private ParamGenerator paramGenerator;

    public void setSigner(ParamGenerator paramGenerator) {
        this.paramGenerator = paramGenerator;
    }

    public UploadTaskCallback getTaskCallback() {
        return callback;
    }

    private UploadTaskCallback callback;

    public void setTaskCallback(UploadTaskCallback callback) {
        this.callback = callback;
    }

    private NetworkChecker networkChecker;

    public void setNetworkChecker(NetworkChecker networkChecker) {
        this.networkChecker = networkChecker;
    }

    public NetworkChecker getNetworkChecker() {
        if (networkChecker == null) {
            // Created on first use when none was set, then kept for later calls.
            networkChecker = new NetworkChecker() {
                @Override
                public boolean isAvailable() {
                    return NetworkFacade.isConnected();
                }
            };
        }
        return networkChecker;
    }

    /**
     * The address that hands out the upload server's URL, the first request of every upload.
     */
    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /**
     * Returns whatever setUploadUrl stored, or null if it was never called.
     */
    public String getUploadServerUrl() {
        return uploadUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public interface BaseParamProvider {

        Map<String, String> onInitBaseRequestParam();
    }


    public interface RecordParamProvider {
        Map<String, String> onSaveRecordParams(UploadMasterInfo uploadInfo);
    }


    public interface ParamGenerator {

        Map<String, String> onGenerate(Map<String, String> baseRequestParams, Map<String, String> cropImageParam);
    }


    public interface NetworkChecker {
        boolean isAvailable();
    }
}
