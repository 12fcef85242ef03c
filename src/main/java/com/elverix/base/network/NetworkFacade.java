package com.elverix.base.network;

/**
 * Network Facade
 */
public class NetworkFacade {

    /**
     * Get current network type.
     *
     * @return current network type.
     */
    public static int getNetworkType() {
        // Returns the monitor's last known value. The refresh is only posted, so a change shows up
        // on a later call.
        return NetworkMonitor.getInstance().getNetworkType();
    }

    /**
     * Get the current network type name.
     *
     * @return current network type name.
     */
    public static String getNetworkTypeName() {
        return NetworkUtils.getNetworkTypeName(getNetworkType());
    }

    /**
     * Determine whether the network is connected.
     *
     * @return whether the network is connected.
     */
    public static boolean isConnected() {
        // Same caching as getNetworkType: the result may predate the refresh this call triggers.
        return NetworkMonitor.getInstance().isConnected();
    }

    /**
     * Add network listener.
     *
     * @param listener the listener to be added. {@link NetworkListener}
     */
    public static void addListener(NetworkListener listener) {
        // A null listener is ignored. Registration is posted to the monitor's handler, so a change
        // handled before it runs is not delivered to this listener.
        NetworkMonitor.getInstance().addListener(listener);
    }

    /**
     * The network status listener.
     */
    public static class NetworkListener {

        /**
         * Called when the network type changed.
         *
         * @param networkType the new network type
         */
        public void onNetworkTypeChanged(int networkType) {

        }

        /**
         * Called when the network changed.
         */
        public void onNetworkChanged() {

        }
    }
}
