/*
 * Stores the app's package name, version name and version code as request parameters, replacing
 * whatever an earlier collection left.
 */
package com.my.target;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's package, version name and version code.
 */
final class AppDataProvider extends ParamStorage {

    synchronized void collectData(Context context) {
        clear();
        String packageName = context.getPackageName();
        putParam("app", packageName);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            putParam("appver", info.versionName);
            putParam("appbuild", String.valueOf(info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("No package info for " + packageName);
        }
    }
}
