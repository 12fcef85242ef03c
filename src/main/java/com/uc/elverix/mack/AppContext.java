/*
 * Process-wide holder for the reporting setup: the Context, app key, upload Sender and
 * base-parameter provider. LogManager.init fills the first three, and LogSender.deliver reads the
 * Sender each time it sends. The single instance is created lazily with double-checked locking.
 */
package com.uc.elverix.mack;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AppContext {
    /**
     * Volatile so that a thread seeing a non-null instance after the unlocked check sees it fully
     * constructed.
     */
    private static volatile AppContext instance;

    private volatile Context context;
    private volatile String appKey;
    private LogSender.Sender sender;
    private BaseParamProvider baseParamProvider;

    private ConcurrentMap<String, String> extras = new ConcurrentHashMap<String, String>();

    public static AppContext getInstance() {
        if (instance == null) {
            // Locks on LogManager.class, the same monitor LogManager.getInstance uses.
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    /**
     * 设置运行环境
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 获取运行环境
     */
    public Context getContext() {
        return context;
    }

    /**
     * 设置app key
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * 获取app key
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 设置上报Sender
     */
    public void setSender(LogSender.Sender sender) {
        this.sender = sender;
    }

    /**
     * 获取Sender
     */
    public LogSender.Sender getSender() {
        return sender;
    }

    /**
     * 设置基础参数
     */
    public void setBaseParamProvider(BaseParamProvider baseParamProvider) {
        this.baseParamProvider = baseParamProvider;
    }

    public Map<String, String> getBaseParams() {
        BaseParamProvider provider = this.baseParamProvider;
        // Reads the provider once into a local; without a provider, each call returns a new empty
        // HashMap, otherwise whatever onBaseParam returns.
        return provider != null ? provider.onBaseParam() : new HashMap<String, String>();
    }

    public interface BaseParamProvider {
        public Map<String, String> onBaseParam();
    }

}
