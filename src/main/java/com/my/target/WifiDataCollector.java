/*
 * Fills this parameter store with the connected Wi-Fi network's BSSID and signal level, and a
 * summary of scanned networks, each time collectData runs. Old values are cleared first, so the
 * store ends up empty or partly filled when Wi-Fi is off or a permission is missing. The inner
 * listener builds the scan summary: it sorts a copy of the results and joins at most five
 * BSSID,level pairs with semicolons.
 */
package com.my.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Wi-Fi network in use ("wifi": bssid,level) and the five strongest seen ("wifi_scan").
 */
final class WifiDataCollector extends ParamStorage {

    private final WifiScanListener scanListener = new WifiScanListener();

    @SuppressLint("MissingPermission")
    synchronized void collectData(Context context) {
        // Clearing first means a run that stops early leaves no stale values from an earlier run.
        clear();
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null || !wifiManager.isWifiEnabled()) {
                return;
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            // No wifi entry is written without a BSSID; the value is the BSSID and RSSI joined by
            // a comma.
            if (info != null && info.getBSSID() != null) {
                putParam("wifi", info.getBSSID() + "," + info.getRssi());
            }
            // Scan results are read even when no connection info was found.
            putParam("wifi_scan", scanListener.onScanResults(wifiManager.getScanResults()));
        } catch (SecurityException e) {
            // Missing permissions throw here; whatever was stored before the throw is kept.
            Logger.log("No permissions for access to wifi state");
        }
    }

    final class WifiScanListener {

        @SuppressWarnings("unchecked")
        String onScanResults(List<ScanResult> results) {
            if (results == null || results.isEmpty()) {
                return null;
            }
            // Sorting a copy leaves the manager's list unchanged.
            List<ScanResult> sorted = new ArrayList<>(results);
            Collections.sort(sorted, new ScanLevelComparator(this));
            StringBuilder value = new StringBuilder();
            // Takes at most the first five after sorting; three results give three pairs joined by
            // two semicolons.
            for (int i = 0; i < sorted.size() && i < 5; i++) {
                if (i > 0) {
                    value.append(';');
                }
                value.append(sorted.get(i).BSSID).append(',').append(sorted.get(i).level);
            }
            return value.toString();
        }
    }
}
