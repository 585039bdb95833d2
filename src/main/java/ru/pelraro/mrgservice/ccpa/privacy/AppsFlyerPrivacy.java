package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

/**
 * Preventing filters the data for all partners; allowing clears the filter. The library is called
 * by name, since it is on the class path only when the app ships it.
 */
class AppsFlyerPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.appsflyer.AppsFlyerLib";

    AppsFlyerPrivacy(Activity activity) {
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
            Object lib = invoke(Class.forName(LIBRARY_CLASS), "getInstance");
            if (allow) {
                invoke(lib, "setSharingFilter", (Object) new String[0]);
            } else {
                invoke(lib, "setSharingFilterForAllPartners");
            }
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
