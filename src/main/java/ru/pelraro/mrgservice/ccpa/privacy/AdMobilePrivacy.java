package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The ads SDK reads restricted data processing from the gad_rdp key of the default preferences.
 * The library is called by name, since it is on the class path only when the app ships it.
 */
class AdMobilePrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.google.android.gms.ads.MobileAds";

    AdMobilePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        setShareData(true);
    }

    @Override
    public void preventShareData() {
        setShareData(false);
    }

    private void setShareData(boolean allow) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            if (allow) {
                editor.remove("gad_rdp");
            } else {
                editor.putInt("gad_rdp", 1);
            }
            editor.apply();
            logSuccessCall(allow);
        } catch (Throwable e) {
            logFailedCall(allow, e);
        }
    }

    @Override
    String getLibraryName() {
        return LIBRARY_CLASS;
    }
}
