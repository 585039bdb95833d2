package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

/**
 * Takes the US privacy string. The library is called by name, since it is on the class path only
 * when the app ships it.
 */
class TapJoyPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.tapjoy.Tapjoy";

    TapJoyPrivacy(Activity activity) {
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
            Object policy = invoke(Class.forName(LIBRARY_CLASS), "getPrivacyPolicy");
            invoke(policy, "setUSPrivacy", allow ? OPT_IN : OPT_OUT);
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
