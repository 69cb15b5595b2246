/*
 * Reports whether the device has a network that is connected right now, by asking the system
 * connectivity service for its active network.
 */
package ru.lorvelia.shurikus.pomodorotimer.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable, as does a network that exists
        // but is not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
