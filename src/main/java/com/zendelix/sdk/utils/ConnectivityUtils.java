/*
 * Answers questions about the active network, each from the NetworkCapabilities that the private
 * capabilities() looks up anew on every call. A missing connectivity service, no active network
 * and no capabilities all count as no connection.
 */
package com.zendelix.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.annotation.Nullable;

/**
 * What the device's network connection is like now.
 */
public final class ConnectivityUtils {

    private ConnectivityUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities capabilities = capabilities(context);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWifiAvailable(Context context) {
        NetworkCapabilities capabilities = capabilities(context);
        // Only the transport is checked, not the internet capability, so Wi-Fi without internet
        // access still answers true.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * No connection, or a connection too slow for more than the most needed requests (below
     * 150 kbit/s downstream).
     */
    public static boolean isBadNetworkConnection(Context context) {
        NetworkCapabilities capabilities = capabilities(context);
        if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return true;
        }
        int bandwidth = capabilities.getLinkDownstreamBandwidthKbps();
        // A bandwidth of 0 or less counts as unknown, not slow: 100 kbit/s is bad, while 0 and 150
        // are not.
        return bandwidth > 0 && bandwidth < 150;
    }

    @Nullable
    private static NetworkCapabilities capabilities(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        Network network = manager.getActiveNetwork();
        return network != null ? manager.getNetworkCapabilities(network) : null;
    }
}
