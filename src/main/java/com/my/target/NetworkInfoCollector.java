/*
 * Collects the active network's state into its parameter map. A "connection" entry holds the
 * network type name. A "connection_type" entry holds the subtype name for mobile networks and the
 * type name otherwise. connected and typeName mirror the last collection.
 */
package com.my.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkInfoCollector extends ParamStorage {

    private boolean connected;
    private String typeName;

    NetworkInfoCollector() {
    }

    @SuppressLint("MissingPermission")
    public synchronized void collectData(Context context) {
        // Each call starts from an empty map with connected set to true and typeName empty, and
        // these remain when no active network or no permission is found.
        clear();

        connected = true;
        typeName = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            if (networkInfo != null) {
                connected = networkInfo.isConnected();
                typeName = networkInfo.getTypeName();
                putParam("connection", typeName);
                collectConnectionType(networkInfo);
            }
        } catch (SecurityException e) {
            // A missing network-state permission raises SecurityException, which is logged, and
            // the defaults stay.
            Logger.log("No permissions for access to network state");
        }
    }

    private void collectConnectionType(NetworkInfo info) {
        int type = info.getType();
        switch (type) {
            // Mobile networks report the subtype name, such as LTE, rather than the type name; a
            // null subtype becomes an empty string.
            case ConnectivityManager.TYPE_MOBILE:
                String subtypeName = info.getSubtypeName();
                putParam("connection_type", subtypeName != null ? subtypeName : "");
                break;
            default:
                String typeName = info.getTypeName();
                putParam("connection_type", typeName != null ? typeName : "");
                break;
        }
    }
}
