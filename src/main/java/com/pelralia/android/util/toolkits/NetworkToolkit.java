/*
 * Reports whether the active network uses Wi-Fi or cellular transport. It checks
 * NetworkCapabilities on API 23 and above, and NetworkInfo types before that. Any other transport,
 * such as Ethernet, counts as not connected.
 */
package com.pelralia.android.util.toolkits;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkToolkit {

    public static boolean isConnected(ConnectivityManager connectivityManager) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Confirm that the device is using wifi or mobile network transport

            Network currentNetwork = connectivityManager.getActiveNetwork();
            if (currentNetwork == null) {
                return false;
            }
            // getNetworkCapabilities returns null for a network the system no longer knows, e.g.
            // one lost after getActiveNetwork.
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(currentNetwork);

            if (networkCapabilities == null) {
                return false;
            }

            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return true;
            }

            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return true;
            }

            return false;
        } else {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return false;
            }
            // Before API 23, only a connected network of mobile or Wi-Fi type counts.
            if (activeNetwork.isConnected()) {
                int networkType = activeNetwork.getType();
                switch (networkType) {
                    case ConnectivityManager.TYPE_MOBILE:
                        return true;
                    case ConnectivityManager.TYPE_WIFI:
                        return true;
                    default:
                        return false;
                }
            } else {
                return false;
            }
        }
    }
}
