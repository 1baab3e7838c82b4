/*
 * Connectivity checks that use the ConnectivityManager from AndroidUtils. Each check counts a
 * network that is still connecting as connected, and a null NetworkInfo, as when nothing is
 * active, as not connected.
 */
package app.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isNetworkConnected() {
        NetworkInfo networkInfo = AndroidUtils.getConnectivityManager().getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isWifiConnected() {
        NetworkInfo networkInfo = AndroidUtils.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
