// Stand-in for IronSource's IntegrationHelper: validates that the SDK was set up.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.d("IntegrationHelper", IronSource.getAppKey() != null ? "IronSource integration: app key set" : "IronSource integration: not initialised");
    }
}
