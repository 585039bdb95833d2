// Stand-in for the Facebook SDK's FacebookSdk: initialisation and the data-processing (privacy) options.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;
    private static String[] dataProcessingOptions = new String[0];
    private static int dataProcessingCountry;
    private static int dataProcessingState;

    public static void sdkInitialize(Context context) {
        // Only keeps the application context; no app id or settings are read, unlike the SDK.
        applicationContext = context.getApplicationContext();
    }

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options == null ? new String[0] : options.clone();
        dataProcessingCountry = country;
        dataProcessingState = state;
    }

    public static String[] getDataProcessingOptions() {
        return dataProcessingOptions.clone();
    }

    public static int getDataProcessingCountry() {
        return dataProcessingCountry;
    }

    public static int getDataProcessingState() {
        return dataProcessingState;
    }
}
