/*
 * Serializes permission requests so only one system permission dialog is pending at a time.
 * RequestChain.start enqueues a request whose permissions are missing. Both enqueue and cancel
 * call dispatchNext, which runs the head entry only while currentCode is -1 and then records that
 * entry as running. The running entry stays at the head until cancel removes it by request code,
 * normally from PermissionsManager once the result arrives, and that frees the queue for the next
 * entry.
 */
package com.uc.vmlite.permission;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionQueue {

    /**
     * Request code of the entry whose run has started, or -1 when idle.
     */
    private int currentCode;
    private List<PendingRequest> requests;

    public PermissionQueue() {
        currentCode = -1;
        requests = new ArrayList<>();
    }

    private static int requestCounter = 0;

    /**
     * Codes come from one shared static counter reduced modulo 65535, so a counter of 65536 yields
     * 1; the method is synchronized so concurrent calls get distinct counter values.
     */
    static synchronized int nextRequestCode() {
        return requestCounter++ % 65535;
    }

    /**
     * The task and the chain share one fresh code. start either reports success at once or
     * enqueues the chain here.
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        int requestCode = nextRequestCode();
        PermissionTask permissionTask = new PermissionTask(activity, requestCode, permissions);
        RequestChain requestChain = new RequestChain(permissionTask);
        requestChain.setQueue(this);
        requestChain.setCallback(callback);
        requestChain.start();
    }

    public synchronized void enqueue(int requestCode, PermissionRequest request) {
        PendingRequest pendingRequest = new PendingRequest(requestCode, request);
        requests.add(pendingRequest);
        dispatchNext();
    }

    public void cancel(int requestCode) {
        synchronized (this) {
            if (requests.size() <= 0) return;
            // Walks backwards so that removing at i does not shift the entries still to be
            // visited.
            for (int i = requests.size() - 1; i >= 0; i--) {
                PendingRequest pendingRequest = requests.get(i);
                if (pendingRequest != null && pendingRequest.requestCode == requestCode) {
                    requests.remove(i);
                }
            }
            // The queue is reset to idle only if requestCode was the running one, then the
            // next head starts.
            if (currentCode == requestCode) {
                currentCode = -1;
            }
            dispatchNext();
        }
    }

    public PermissionRequest findRequest(int requestCode) {
        int size = requests.size();
        for (int i = 0; i < size; i++) {
            PendingRequest pendingRequest = requests.get(i);
            if (pendingRequest != null && pendingRequest.requestCode == requestCode) {
                return pendingRequest.request;
            }
        }
        return null;
    }

    private boolean dispatchNext() {
        if (currentCode != -1) return false;
        if (requests.size() <= 0) return false;
        PendingRequest pendingRequest = requests.get(0);
        if (pendingRequest.request == null) return false;
        currentCode = pendingRequest.requestCode;
        if (pendingRequest.request == null) return false;
        pendingRequest.request.run();
        return true;
    }

    public static class PendingRequest {
        public int requestCode;
        public PermissionRequest request;

        public PendingRequest(int requestCode, PermissionRequest request) {
            this.requestCode = requestCode;
            this.request = request;
        }
    }

}
