/*
 * Sends connectivity broadcasts to ConnectivityReceiver while the shadow ConnectivityManager
 * reports Wi-Fi, then mobile, then a disconnected network. A listener on the receiver records the
 * state each call moves to. The expected list shows that a call is made only when the derived
 * NetworkState differs from the last one, so a repeated Wi-Fi broadcast adds nothing.
 */
package com.uc.vmlite.core.ugc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    /**
     * Broadcasts are delivered through the main looper, so idling it here delivers this one before
     * the caller changes the network again.
     */
    private static void broadcast(Context context) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenersHearOnlyAChangeOfNetworkKind() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final List<String> heard = new ArrayList<>();
        NetworkChangeListener listener = new NetworkChangeListener() {
            @Override
            public void onNetworkChanged(NetworkState from, NetworkState to) {
                // Only the new state is recorded, and from is ignored.
                heard.add(to.name());
            }
        };
        // The listener hears every change on the singleton receiver from this point on.
        ConnectivityReceiver.getInstance().addListener(listener);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(context);
        // A second broadcast with the same Wi-Fi network must not add an entry.
        broadcast(context);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(context);
        // A disconnected mobile network maps to NetworkUnavailable, not to a mobile state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        broadcast(context);

        assertEquals("[ConnectedWifi, ConnectedMobile, NetworkUnavailable]", heard.toString());
    }
}
