package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

/**
 * A part of the SDK that MRGService starts with its options and tells of the activity lifecycle.
 */
public interface MRGSModule {
    String getName();

    String getVersion();

    String getBuild();

    String getVersionString();

    boolean init(MRGService service, Bundle config, Bundle sdkOptions);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onAppStart(Activity activity);

    void onAppStop(Activity activity);
}
