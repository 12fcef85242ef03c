/*
 * Listens for connectivity-change broadcasts and refreshes the network status cached in
 * NetworkUtils. On each broadcast, the onPreExecute runnable clears the cache and the main
 * runnable queries the active network into a fresh status object. The onPostExecute runnable then
 * publishes that object to the cache. register attaches a new receiver instance to the given
 * context.
 */
package com.uc.vmlite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.utils.NetworkUtils;

public class NetworkStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (context == null || intent == null) {
            return;
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // One status object is shared by the runnables: the first fills it, and onPostExecute
            // publishes it to the cache.
            final NetworkUtils.NetworkStatus status = new NetworkUtils.NetworkStatus();

            BackgroundTask.fromRunnableBuilder(new Runnable() {
                @Override
                public void run() {
                    status.info = NetworkUtils.queryActiveNetworkInfo();
                    status.refresh();
                }
            })
                    .onPreExecute(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first means readers find no cached status, rather than the
                            // one from before the change, while the query is running.
                            NetworkUtils.setCache(null);
                        }
                    })
                    .onPostExecute(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.setCache(status);
                        }
                    })
                    .build()
                    .execute();
        }
    }

    /**
     * Each call creates and registers its own receiver instance. Any exception from registration
     * is printed and not rethrown.
     */
    public static void register(Context context) {
        if (context == null) {
            return;
        }
        try {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            NetworkStateChangeReceiver receiver = new NetworkStateChangeReceiver();
            context.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
