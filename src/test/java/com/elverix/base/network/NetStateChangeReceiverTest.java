/*
 * Robolectric tests for the app's network state tracking. connect installs a fake active network,
 * sends the connectivity broadcast and drains the main looper, so NetStateChangeReceiver's static
 * type and quality can be checked right after each call. The second test resets the NetworkMonitor
 * singleton, adds a listener through NetworkFacade and waits with LooperWait, because the
 * monitor's receiver registration and callbacks may come later than the broadcast.
 */
package com.elverix.base.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.uc.base.LooperWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetStateChangeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so the test can read and wait on the list while callbacks append to it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final NetworkFacade.NetworkListener listener = new NetworkFacade.NetworkListener() {
        @Override
        public void onNetworkTypeChanged(int networkType) {
            heard.add("type " + networkType);
        }

        @Override
        public void onNetworkChanged() {
            heard.add("changed");
        }
    };

    /**
     * Idling the main looper delivers the broadcast to every registered receiver before connect
     * returns.
     */
    private void connect(int type, int subtype, boolean connected) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityBroadcastSetsTheNetworkTypeAndQuality() {
        // EDGE on mobile must map to the 2G type and a quality of 2.
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
        assertEquals(NetworkType.NETWORK_2G, NetStateChangeReceiver.currentNetType);
        assertEquals(2, NetStateChangeReceiver.networkQuality);

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertEquals(NetworkType.NETWORK_4G, NetStateChangeReceiver.currentNetType);
        assertEquals(3, NetStateChangeReceiver.networkQuality);

        // The UMTS connect sets the quality that the following disconnect must leave alone, 2 as
        // asserted below.
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true);
        connect(ConnectivityManager.TYPE_WIFI, 0, false);
        assertEquals(NetworkType.NETWORK_UNKNOWN, NetStateChangeReceiver.currentNetType);
        assertEquals("no connection keeps the last quality", 2, NetStateChangeReceiver.networkQuality);
    }

    @Test
    public void listenersHearEveryChangeOfConnectionAndItsType() {
        // Clearing the singleton makes addListener build a fresh monitor, so a receiver left from
        // an earlier test cannot satisfy the wait below.
        ReflectionHelpers.setStaticField(NetworkMonitor.class, "instance", null);
        NetworkFacade.addListener(listener);
        // The receiver counts as the monitor's when its class is nested inside NetworkMonitor.
        LooperWait.until("the listener's receiver", () -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver().getClass().getEnclosingClass() == NetworkMonitor.class));
        connect(ConnectivityManager.TYPE_WIFI, 0, true);
        // The monitor's first look at the network may come first.
        LooperWait.until("the wifi change", () -> heard.contains("type 2"));
        // Only the last two entries are compared, since entries from the monitor's first look may
        // come before them; the order required is "changed", then the type.
        assertEquals(List.of("changed", "type 2"), heard.subList(heard.size() - 2, heard.size()));

        heard.clear();
        connect(ConnectivityManager.TYPE_WIFI, 0, false);
        LooperWait.until("the loss of connection", () -> heard.size() >= 1);
        // A lost connection must give "changed" alone, with no type event.
        assertEquals(List.of("changed"), heard);
    }
}
