/*
 * Android bound service that exposes the upload SDK over Binder: clients register callbacks and
 * create or manage upload tasks through the UploadFileService2 stub, which delegates to the
 * UploadManager singleton. The UploadCallbackDispatcher singleton links the two sides by receiving
 * engine events for new tasks and relaying them to the registered callbacks. The dispatcher is
 * emptied on unbind and released on destroy.
 */
package com.lanreza.rainbow.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanreza.rainbow.EventTracker;
import com.lanreza.rainbow.bean.IUploadFileCallback;
import com.lanreza.rainbow.bean.UploadFileService2;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.upload.UploadManager;

import java.util.List;

public class UploadFileService extends Service {

    static String TAG = "UploadSDK";

    Binder binder = new UploadFileService2.Stub() {

        /**
         * 注册监听
         */
        @Override
        public void registerListener(IUploadFileCallback callback)
        {
            // Stores the client callback in the shared dispatcher so that later task events reach
            // it.
            getDispatcher().addCallback(callback);
        }

        /**
         * 注销监听
         */
        @Override
        public void unregisterListener(IUploadFileCallback callback) {
            getDispatcher().removeCallback(callback);
        }

        @Override
        public List<UploadMasterInfo> listTasks() {
            return UploadManager.getInstance().getTasks();
        }

        @Override
        public String createTask(UploadMasterInfo task) {
            try {
                EventTracker.trackTaskEvent("rainbow_service_add_task", task);
                // Passes the dispatcher as the engine callback; any exception is tracked with the
                // task and turned into an empty-string return.
                return UploadManager.getInstance().startUpload(task, getDispatcher());
            } catch (Exception e) {
                EventTracker.trackTaskFailed(task, "Service.addUploadTask() catch exp, " + e.toString());
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public boolean updateTask(UploadMasterInfo task, boolean deleteFiles) {
            try {
                // Calls deleteTask on the manager; the returned true only means that no exception
                // was thrown.
                UploadManager.getInstance().deleteTask(task, deleteFiles);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void deleteTask(UploadMasterInfo task) {
            try {
                // Delegates to pauseTask on the manager; failures are only printed, so the client
                // cannot detect them.
                UploadManager.getInstance().pauseTask(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // Creates the dispatcher eagerly when the service starts.
        getDispatcher();
        Log.i(TAG, "onCreate");
        EventTracker.trackEvent("rainbow_service_on_create");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("UploadSDK", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UploadCallbackDispatcher dispatcher = getDispatcher();
        // Drops the dispatcher singleton and its callbacks; a later getDispatcher builds a fresh,
        // empty one.
        dispatcher.release();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        UploadCallbackDispatcher dispatcher = getDispatcher();
        // Removes all callbacks, not only those of the unbinding client.
        dispatcher.clearCallbacks();
        return super.onUnbind(intent);
    }


    private UploadCallbackDispatcher getDispatcher() {
        return UploadCallbackDispatcher.getInstance(this);
    }
}
