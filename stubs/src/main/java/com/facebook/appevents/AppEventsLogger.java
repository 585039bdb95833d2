// Stand-in for the Facebook SDK's AppEventsLogger: app events are kept in LOGGED, one line each
// ("<event> [valueToSum] {param=value, ...}"), in place of being sent to Facebook.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AppEventsLogger {
    public static final List<String> LOGGED = new ArrayList<String>();

    protected final Context context;

    protected AppEventsLogger(Context context) {
        this.context = context;
    }

    public static void activateApp(Application application) {
        record("fb_mobile_activate_app", null, null);
    }

    protected static void record(String eventName, Double valueToSum, Bundle parameters) {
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
