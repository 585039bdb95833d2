package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

/**
 * The consent is passed as a CCPA data-use consent object. The library is called by name, since
 * it is on the class path only when the app ships it.
 */
class ChartboostPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.chartboost.sdk.Chartboost";

    ChartboostPrivacy(Activity activity) {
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
            Class<?> ccpa = Class.forName("com.chartboost.sdk.Privacy.model.CCPA");
            Class consent = Class.forName("com.chartboost.sdk.Privacy.model.CCPA$CCPA_CONSENT");
            Object value = Enum.valueOf(consent, allow ? "OPT_IN_SALE" : "OPT_OUT_SALE");
            invoke(Class.forName(LIBRARY_CLASS), "addDataUseConsent", activity,
                    ccpa.getConstructor(consent).newInstance(value));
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
