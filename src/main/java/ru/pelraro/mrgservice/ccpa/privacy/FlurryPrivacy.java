package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

/**
 * The data-sale opt-out is the opposite of sharing. The library is called by name, since it is on
 * the class path only when the app ships it.
 */
class FlurryPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.flurry.android.FlurryAgent";

    FlurryPrivacy(Activity activity) {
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
            invoke(Class.forName(LIBRARY_CLASS), "setDataSaleOptOut", !allow);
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
