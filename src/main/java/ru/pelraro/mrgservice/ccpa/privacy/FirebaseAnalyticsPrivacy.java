package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

/**
 * Ad personalization is switched with the allow_personalized_ads user property. The library is
 * called by name, since it is on the class path only when the app ships it.
 */
class FirebaseAnalyticsPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.google.firebase.analytics.FirebaseAnalytics";

    FirebaseAnalyticsPrivacy(Activity activity) {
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
            Object analytics = invoke(Class.forName(LIBRARY_CLASS), "getInstance", activity);
            invoke(analytics, "setUserProperty", "allow_personalized_ads", String.valueOf(allow));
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
