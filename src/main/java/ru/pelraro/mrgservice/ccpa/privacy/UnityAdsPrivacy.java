package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import android.content.Context;

/**
 * The consent is committed as the privacy.consent meta data. The library is called by name, since
 * it is on the class path only when the app ships it.
 */
class UnityAdsPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.unity3d.ads.UnityAds";

    UnityAdsPrivacy(Activity activity) {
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
            Object metaData = Class.forName("com.unity3d.ads.metadata.MetaData")
                    .getConstructor(Context.class).newInstance(activity);
            invoke(metaData, "set", "privacy.consent", allow);
            invoke(metaData, "commit");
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
