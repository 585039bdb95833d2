package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

/**
 * The CCPA status is an enum of the library. The library is called by name, since it is on the
 * class path only when the app ships it.
 */
class VunglePrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.vungle.warren.Vungle";

    VunglePrivacy(Activity activity) {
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
            Class consent = Class.forName("com.vungle.warren.Vungle$Consent");
            invoke(Class.forName(LIBRARY_CLASS), "updateCCPAStatus",
                    Enum.valueOf(consent, allow ? "OPTED_IN" : "OPTED_OUT"));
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
