/*
 * Stores the system name, release, API level, manufacturer, model and device name as request
 * parameters, replacing any earlier ones.
 */
package com.my.target;

import android.content.Context;
import android.os.Build;

/**
 * The device's system and model.
 */
public final class FieldsDataProvider extends ParamStorage {

    synchronized void collectData(Context context) {
        clear();
        putParam("os", "Android");
        putParam("osver", Build.VERSION.RELEASE);
        putParam("sdk", String.valueOf(Build.VERSION.SDK_INT));
        putParam("manufacture", Build.MANUFACTURER);
        putParam("model", Build.MODEL);
        putParam("device", Build.DEVICE);
    }
}
