package app.resources;

import android.net.ConnectivityManager;

public final class NetworkCallbacks {
    public static void registerDefaultNetworkCallback(ConnectivityManager connectivityManager,
                                                      ConnectivityManager.NetworkCallback callback) {
        connectivityManager.registerDefaultNetworkCallback(callback);
    }
}
