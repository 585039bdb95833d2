// Stand-in for IronSource's obfuscated integration helper: validates that the SDK was set up.
package com.ironsource.mediationsdk.c;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.q;

public class b_2 {
    public static void a(Activity activity) {
        Log.d("IntegrationHelper", q.getAppKey() != null ? "IronSource integration: app key set" : "IronSource integration: not initialised");
    }
}
