/*
 * Forwards the sharing choice to the myTarget SDK as a CCPA consent flag: true to allow, false to
 * prevent.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

class MyTargetPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.my.target.common.MyTargetPrivacy";

    MyTargetPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // The library class is named in full because this adapter class has the same simple
            // name and would otherwise shadow it.
            com.my.target.common.MyTargetPrivacy.setCcpaUserConsent(true);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            com.my.target.common.MyTargetPrivacy.setCcpaUserConsent(false);
            logSuccessCall(false);
        } catch (Throwable e) {
            logFailedCall(false, e);
        }
    }

    @Override
    String getLibraryName() {
        return LIBRARY_CLASS;
    }

}
