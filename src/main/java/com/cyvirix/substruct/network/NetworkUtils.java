package com.cyvirix.substruct.network;

/**
 * The older versions' connectivity checks, answered by the app's own.
 */
public final class NetworkUtils {
    public static boolean isConnected() {
        return app.util.NetworkUtils.isNetworkConnected();
    }

    public static boolean isOnWifi() {
        return app.util.NetworkUtils.isWifiConnected();
    }
}
