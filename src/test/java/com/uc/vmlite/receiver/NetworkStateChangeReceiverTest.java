/*
 * Checks that the app's cached network state follows connectivity broadcasts. The test clears the
 * active network in the shadow ConnectivityManager, sends the connectivity-changed broadcast, and
 * uses until to wait for the cache to report no connection, with the type name DISCONNECT. It then
 * restores the saved network and waits for the name to change. until polls instead of asserting at
 * once, so an update that lands after sendBroadcast returns still passes.
 */
package com.uc.vmlite.receiver;

import static com.uc.vmlite.manager.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.uc.vmlite.utils.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateChangeReceiverTest {

    @Test
    public void connectionChangesReachTheCachedNetworkState() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the second half can put the starting network back.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> !NetworkUtils.isConnectedCached());
        assertEquals("DISCONNECT", NetworkUtils.getNetworkTypeName());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> !"DISCONNECT".equals(NetworkUtils.getNetworkTypeName()));
        assertTrue(NetworkUtils.isConnectedCached());
    }
}
