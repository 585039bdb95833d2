/*
 * Orders Wi-Fi scan results by signal level, strongest first.
 */
package com.my.target;

import android.net.wifi.ScanResult;

import java.util.Comparator;

class ScanLevelComparator implements Comparator {
    final WifiDataCollector.WifiScanListener listener;

    ScanLevelComparator(WifiDataCollector.WifiScanListener listener) {
        this.listener = listener;
    }

    /**
     * For levels -40 and -70, a.level > b.level gives -1, so the -40 result sorts before the -70
     * one.
     */
    public int compareLevels(ScanResult a, ScanResult b) {
        if (a.level < b.level)
            return 1;
        if (a.level > b.level)
            return -1;
        return 0;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareLevels((ScanResult) a, (ScanResult) b);
    }
}
