/*
 * Runs runtime permission requests from a short-lived activity, so callers without an Activity of
 * their own can ask for permissions. start stores the callback in the static pendingRequests map
 * under a code taken from the callback's hash, then launches this activity with the code and the
 * names as extras. handleIntent reads those extras and, after a 300 ms main-thread delay, makes
 * the system request. onRequestPermissionsResult removes the callback, pairs each name with its
 * grant value and calls it once. Each exit of the two result handlers calls finish.
 */
package com.uc.vmlite.permission.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.uc.base.task.MainThreadPoster;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.permission.result.PermissionResult;
import com.elverix.base.thread.TimedRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionActivity extends BaseActivity {

    /**
     * Shared by all instances and keyed by request code. It is created lazily in start, and an
     * entry is removed once its permission result has been delivered.
     */
    private static Map<Integer, PermissionRequest.ResultCallback> pendingRequests;

    /**
     * Permission names from the latest intent; onActivityResult uses them to re-check each
     * permission's current state.
     */
    private List<String> permissionList;

    public static void start(
            PermissionRequest.ResultCallback callback,
            String... permissions) {

        // A null callback returns before any entry is stored or any activity starts.
        if (callback == null) {
            return;
        }
        // request codes are limited to the lower 16 bits
        final int requestCode = callback.hashCode() & 0xffff;
        Context context = AppContextProvider.getContext();
        Intent intent = new Intent(context, PermissionActivity.class);
        // The varargs are copied into an ArrayList because putStringArrayListExtra requires that
        // type.
        List<String> list = new ArrayList<>();
        Collections.addAll(list, permissions);
        // For example, a hashCode of 0x12345678 masked with 0xffff gives 0x5678 (22136).
        // handleIntent treats a code of 0 as missing.
        intent.putExtra("requestCode", requestCode);
        intent.putStringArrayListExtra("permissions", (ArrayList<String>) list);
        // NEW_TASK is required when starting from the application context. SINGLE_TOP sends a
        // repeat launch to onNewIntent while this activity is on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The map is created lazily, and the callback is stored before startActivity so it exists
        // before any result arrives.
        if (pendingRequests == null) {
            pendingRequests = new ConcurrentHashMap<>();
        }
        // A callback with the same masked hash as an existing key replaces that entry.
        pendingRequests.put(requestCode, callback);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresh launches and relaunches through onNewIntent share handleIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The map is null until a request has been started, so there is no callback to notify.
        if (pendingRequests == null) {
            finish();
            return;
        }

        // remove makes the callback fire at most once per code; a later result for that code logs
        // and finishes.
        PermissionRequest.ResultCallback call = pendingRequests.remove(requestCode);
        if (call == null) {
            Log.e("PermissionActivity", "could not find spec call for requestCode = " + requestCode);
            finish();
            return;
        }

        // The two arrays are parallel, so index i pairs a name with its grant value. Empty arrays
        // give an empty list.
        ArrayList<PermissionResult> results = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            PermissionResult item = new PermissionResult();
            item.permission = permissions[i];
            item.grantResult = grantResults[i];
            results.add(item);
        }
        call.onPermissionResult(results);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (pendingRequests == null) {
            finish();
            return;
        }

        // get keeps the entry, so a later onRequestPermissionsResult for this code can still find
        // it.
        PermissionRequest.ResultCallback call = pendingRequests.get(requestCode);
        if (call == null) {
            Log.e("PermissionActivity", "could not find spec call for requestCode = " + requestCode);
            finish();
            return;
        }
        // Only a result other than RESULT_OK reports, re-reading each permission with
        // checkSelfPermission because no grant array is available here. RESULT_OK just finishes.
        if (resultCode != RESULT_OK) {
            ArrayList<PermissionResult> results = new ArrayList<>();
            for (int i = 0; i < permissionList.size(); i++) {
                PermissionResult item = new PermissionResult();
                item.permission = permissionList.get(i);
                item.grantResult = ContextCompat.checkSelfPermission(this, permissionList.get(i));
                results.add(item);
            }
            call.onPermissionResult(results);
        }
        finish();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra becomes 0, which is rejected below along with a null or empty list.
        int requestCode = intent.getIntExtra("requestCode", 0);
        permissionList = intent.getStringArrayListExtra("permissions");
        if (permissionList == null || permissionList.isEmpty() || requestCode == 0) {
            finish();
            return;
        }
        // The list is converted because requestPermissions takes String[].
        requestPermissionsDelayed(permissionList.toArray(new String[permissionList.size()]), requestCode);
    }

    private void requestPermissionsDelayed(final String[] permissions, final int requestCode) {
        // The request is posted 300 ms later on the main thread, wrapped in a TimedRunnable with a
        // label string.
        MainThreadPoster.postDelayed(
                new TimedRunnable(new Runnable() {
                    @Override
                    public void run() {
                        requestRuntimePermissions(permissions, requestCode);
                    }
                }, "PermissionActivity:requestPermissionsInternal()")
                , 300L);
    }

    private void requestRuntimePermissions(String[] permissions, int requestCode) {
        // Runtime requests exist from API 23 (M) onward; older versions make no request here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

}
