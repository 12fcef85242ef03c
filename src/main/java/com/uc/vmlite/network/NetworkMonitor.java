/*
 * Watches connectivity broadcasts and tells registered listeners whether a network is connected
 * and of which type. The single instance is created lazily by the holder class and registers its
 * receiver with the application context in its constructor, so the first getInstance call starts
 * monitoring. Each broadcast reads the active network and notifies every listener that is still
 * reachable.
 */
package com.uc.vmlite.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {
    /**
     * Listeners are held weakly, so one with no other strong reference can be collected and is
     * then skipped; cleared references stay in the list until clearListeners. Adding the same
     * listener twice notifies it twice.
     */
    private List<WeakReference<NetworkListener>> listeners = new ArrayList<>();
    public interface NetworkListener{
        public void onNetworkChanged(boolean networkConnected,int netType);
    }
    private static class InstanceHolder{
        public static NetworkMonitor instance = new NetworkMonitor();
    }
    public static NetworkMonitor getInstance(){
        return InstanceHolder.instance;
    }

    private NetworkMonitor(){
        registerReceiver2();
    }

    public void addListener(NetworkListener listener){
        listeners.add(new WeakReference<>(listener));
    }
    public void clearListeners(){
        listeners.clear();
    }

    private void registerReceiver2(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BaseApplication.getAppContext().registerReceiver(receiver, filter);
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent
                    .getAction())) {
                updateNetworkState(context);
            }
        }
    };
    private void updateNetworkState(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A failure while reading the active network is logged and treated as no connection.
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            try {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.Logger.log("NetStateMonitor", e.getMessage());
            }
        }

        if (networkInfo!=null && networkInfo.isConnected()){
            notifyListeners(true,networkInfo.getType());
        }else{
            // With no connected active network the type sent is 0, which is also
            // ConnectivityManager.TYPE_MOBILE, so listeners must check networkConnected first.
            notifyListeners(false, 0);
        }
    }
    private void notifyListeners(boolean networkConnected, int netType){
        for(WeakReference<NetworkListener> listener:listeners){
            NetworkListener real = listener.get();
            if (real != null){
                real.onNetworkChanged(networkConnected,netType);
            }
        }
    }

}
