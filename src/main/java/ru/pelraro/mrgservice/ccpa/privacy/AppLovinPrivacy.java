package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

/**
 * The do-not-sell flag is the opposite of sharing. The library is called by name, since it is on
 * the class path only when the app ships it.
 */
class AppLovinPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.applovin.sdk.AppLovinPrivacySettings";

    AppLovinPrivacy(Activity activity) {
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
            invoke(Class.forName(LIBRARY_CLASS), "setDoNotSell", !allow, activity);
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
