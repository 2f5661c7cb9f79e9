/*
 * Reports whether the device has an active network that is connected, reading a fresh
 * ConnectivityManager result on each call.
 */
package test.linksprite.com.googlemap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected active network.
 */
public class NetWorkConnectionsUtils {

    private final ConnectivityManager manager;

    private NetWorkConnectionsUtils(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Each call builds a new instance; nothing is cached between calls.
     */
    public static NetWorkConnectionsUtils getNetWorkConn(Context context) {
        return new NetWorkConnectionsUtils(context);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The active network info is null when there is no default network, and then this returns
        // false.
        return info != null && info.isConnected();
    }
}
