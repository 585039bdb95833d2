package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

/**
 * The do-not-track status is the opposite of sharing. The library is called by name, since it is
 * on the class path only when the app ships it.
 */
class MintegralPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.mbridge.msdk.out.MBridgeSDKFactory";

    MintegralPrivacy(Activity activity) {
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
            Object sdk = invoke(Class.forName(LIBRARY_CLASS), "getMBridgeSDK");
            invoke(sdk, "setDoNotTrackStatus", !allow);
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
