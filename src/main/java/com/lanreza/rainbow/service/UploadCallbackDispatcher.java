/*
 * Fans out upload engine events to every registered IUploadFileCallback and serves as the
 * UploadEngine.UploadCallback that the service hands to the upload manager. A single lazily
 * created instance holds a copy-on-write list of callbacks, which the service adds to, removes
 * from and clears. Each event method walks a snapshot of the list, normalizes the info through
 * UploadInfoMapper and calls each callback. Any callback that throws RemoteException is collected
 * and removed after the loop, so a dead client stops receiving events.
 */
package com.lanreza.rainbow.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.RemoteException;

import com.lanreza.rainbow.UploadInfoMapper;
import com.lanreza.rainbow.bean.IUploadFileCallback;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.upload.UploadEngine;
import com.elverix.base.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadCallbackDispatcher implements UploadEngine.UploadCallback
{
    /**
     * Copy-on-write, so event loops iterate over a snapshot: callbacks added or removed
     * mid-dispatch do not disturb the loop and only take part from the next event.
     */
    private CopyOnWriteArrayList<IUploadFileCallback> callbacks;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static volatile UploadCallbackDispatcher instance = null;

    public static UploadCallbackDispatcher getInstance(Context context)
    {
        // Replaced with the application context on every call, even after the instance exists.
        appContext = context.getApplicationContext();
        // Double-checked locking on a volatile field: the outer check skips the lock once the
        // instance exists, and the inner check stops two threads from both constructing one.
        if (instance == null)
            synchronized (UploadCallbackDispatcher.class)
            {
                if (instance == null)
                {
                    instance = new UploadCallbackDispatcher();
                }
            }
        return instance;
    }

    private UploadCallbackDispatcher()
    {
        this.callbacks = new CopyOnWriteArrayList<>();
        initialize();
    }

    private void initialize()
    {
        log("init()");
    }

    void addCallback(IUploadFileCallback callback)
    {
        // Null is ignored, and the contains check keeps a callback equal to one already listed
        // from being registered twice.
        if (callback != null)
            if (!this.callbacks.contains(callback))
                this.callbacks.add(callback);
    }

    void removeCallback(IUploadFileCallback callback)
    {
        if (callback != null)
            this.callbacks.remove(callback);
    }

    void clearCallbacks()
    {
        this.callbacks.clear();
    }

    /**
     * Empties the list and drops the singleton, so the next getInstance builds a new dispatcher
     * with an empty list.
     */
    public void release()
    {
        this.callbacks.clear();
        instance = null;
    }

    @Override
    public void onFailure(UploadMasterInfo info, String messgae)
    {
        // Dead callbacks are gathered here instead of being removed during iteration, then removed
        // in one removeAll; the list is left untouched when every call succeeds.
        List<IUploadFileCallback> failedCallbacks = new ArrayList<IUploadFileCallback>();
        Iterator<IUploadFileCallback> callbackIterator = this.callbacks.iterator();
        IUploadFileCallback callback;
        while (callbackIterator.hasNext())
        {
            callback = callbackIterator.next();
            try
            {
                // normalize is applied once per callback, inside the loop.
                callback.onUploadFailed(UploadInfoMapper.normalize(info), messgae);
            }
            catch(RemoteException e)
            {
                log("onUploadFailed error:" + e);
                failedCallbacks.add(callback);
            }
        }
        if (failedCallbacks.size() != 0)
            this.callbacks.removeAll(failedCallbacks);
    }

    @Override
    public void onStopped(UploadMasterInfo info)
    {
        List<IUploadFileCallback> failedCallbacks = new ArrayList<IUploadFileCallback>();
        Iterator<IUploadFileCallback> callbackIterator = this.callbacks.iterator();
        IUploadFileCallback callback;
        while (callbackIterator.hasNext())
        {
            callback = callbackIterator.next();
            try
            {
                callback.onUploadStopped(UploadInfoMapper.normalize(info));
            }
            catch(RemoteException e)
            {
                log("onUploadStopped error:" + e);
                failedCallbacks.add(callback);
            }
        }
        if (failedCallbacks.size() != 0)
            this.callbacks.removeAll(failedCallbacks);
    }

    @Override
    public void onProgress(UploadMasterInfo info, long uploaded, long total)
    {
        List<IUploadFileCallback> failedCallbacks = new ArrayList<IUploadFileCallback>();
        Iterator<IUploadFileCallback> callbackIterator = this.callbacks.iterator();
        IUploadFileCallback callback;
        while (callbackIterator.hasNext()) {
          callback = callbackIterator.next();
          try {
              // A remote callback blocks this loop until that client returns, because the Proxy
              // transacts with flags 0, so one slow client delays every callback after it.
              callback.onUploadProgress(UploadInfoMapper.normalize(info), uploaded, total);
          } catch (RemoteException e) {
              log("onUploadProgress error:" + e);
              failedCallbacks.add(callback);
          }
      }
      if (failedCallbacks.size() != 0)
          this.callbacks.removeAll(failedCallbacks);
    }

    @Override
    public void onStarted(UploadMasterInfo info)
    {
        List<IUploadFileCallback> failedCallbacks = new ArrayList<IUploadFileCallback>();
        Iterator<IUploadFileCallback> callbackIterator = this.callbacks.iterator();
        IUploadFileCallback callback;
        while (callbackIterator.hasNext()) {
            callback = callbackIterator.next();
            try
            {
                callback.onUploadStart(UploadInfoMapper.normalize(info));
            }
            catch(RemoteException e)
            {
                log("onUploadStart error:" + e);
                failedCallbacks.add(callback);
            }
        }
      if (failedCallbacks.size() != 0) {
          this.callbacks.removeAll(failedCallbacks);
      }
    }

    @Override
    public void onSuccess(UploadMasterInfo info, String messgae)
    {
        List<IUploadFileCallback> failedCallbacks = new ArrayList<IUploadFileCallback>();
        Iterator<IUploadFileCallback> callbackIterator = this.callbacks.iterator();
        IUploadFileCallback callback;
        while (callbackIterator.hasNext())
        {
            callback = callbackIterator.next();
            try
            {
                callback.onUploadSuccess(UploadInfoMapper.normalize(info), messgae);
            }
            catch(RemoteException e)
            {
                log("onUploadSuccess error:" + e);
                failedCallbacks.add(callback);
            }
        }
        if (failedCallbacks.size() != 0)
        {
            this.callbacks.removeAll(failedCallbacks);
        }
    }

    /**
     * Shared by the event methods; writes at debug level under a fixed tag with a prefix.
     */
    static void log(String message)
    {
        Logger.logDebug("UploadV1", "UploadFileImpl " + message);
    }
}
