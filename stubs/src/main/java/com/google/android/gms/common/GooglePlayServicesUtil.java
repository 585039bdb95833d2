// Stand-in for Google Play services' availability check, GooglePlayServicesUtil: status is the device's Play services
// state (0 = available).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int status = 0;

    public static int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    /** Null when there is no error to show. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == 0) return null;
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are not available (" + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
