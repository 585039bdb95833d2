// Stand-in for the Facebook SDK's AppEventsLogger: app events are kept in LOGGED, one line each
// ("<event> [valueToSum] {param=value, ...}"), in place of being sent to Facebook.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;

/**
 * Events are stored synchronously as sorted-key lines, with no batching, flushing or network
 * sending as in the SDK.
 */
public class AppEventsLogger {
    public static final List<String> LOGGED = new ArrayList<String>();

    private final Context context;

    private AppEventsLogger(Context context) {
        this.context = context;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Application application) {
        // The application argument is ignored and one activation line is recorded, whereas the
        // SDK's activateApp also tracks the app's activity lifecycle.
        record("fb_mobile_activate_app", null, null);
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        record("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters);
    }

    private static void record(String eventName, Double valueToSum, Bundle parameters) {
        StringBuilder line = new StringBuilder(eventName);
        if (valueToSum != null) line.append(' ').append(valueToSum);
        if (parameters != null) {
            TreeMap<String, Object> sorted = new TreeMap<String, Object>();
            for (String key : parameters.keySet()) sorted.put(key, parameters.get(key));
            line.append(' ').append(sorted);
        }
        synchronized (LOGGED) {
            LOGGED.add(line.toString());
        }
    }
}
