// Stand-in for Samsung IAP: checks that the Galaxy Store app is on the device.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class HelperUtil {
    static final String STORE_PACKAGE = "com.sec.android.app.samsungapps";

    public static int checkAppsPackage(Context context) {
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return HelperDefine.IAP_ERROR_NONE;
        } catch (PackageManager.NameNotFoundException e) {
            return HelperDefine.IAP_ERROR_STORE_NOT_INSTALLED;
        }
    }
}
