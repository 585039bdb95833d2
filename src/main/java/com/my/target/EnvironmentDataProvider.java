/*
 * Stores screen size and density, locale, time zone and the Wi-Fi collector's values as request
 * parameters, replacing them on each collection.
 */
package com.my.target;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The screen, language, time zone and Wi-Fi surroundings.
 */
final class EnvironmentDataProvider extends ParamStorage {

    private final WifiDataCollector wifiDataCollector = new WifiDataCollector();

    synchronized void collectData(Context context) {
        clear();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        putParam("w", String.valueOf(metrics.widthPixels));
        putParam("h", String.valueOf(metrics.heightPixels));
        putParam("density", String.valueOf(metrics.density));
        putParam("lang", Locale.getDefault().toString());
        putParam("timezone", TimeZone.getDefault().getID());
        wifiDataCollector.collectData(context);
        // Copied into the same map after clear, so Wi-Fi values from an earlier run do not linger;
        // the collector refreshes its values first.
        wifiDataCollector.copyTo(getParams());
    }
}
