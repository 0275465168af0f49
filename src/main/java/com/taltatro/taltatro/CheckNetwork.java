package com.taltatro.taltatro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports connectivity from the active network only.
 */
public class CheckNetwork {

    /**
     * CHECK WHETHER INTERNET CONNECTION IS AVAILABLE OR NOT
     */
    public static boolean isInternetAvailable(Context context) {

        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only the active network is asked about. A null active network and an active one that is
        // not connected both count as no internet.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Only a connected active network counts as available.
        if (networkInfo == null) {
            // There's no network connection.
            return false;
        } else if (networkInfo.isConnected()) {
            // There's internet connection by either mobile network or Wi-Fi.
            return true;
        } else {
            // Probably there's network, but currently there seems no internet connection.
            return false;
        }
    }
}
