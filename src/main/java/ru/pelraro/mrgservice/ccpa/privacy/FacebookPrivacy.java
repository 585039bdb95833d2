/*
 * Passes the sharing choice to the Facebook SDK through its data processing options.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.facebook.FacebookSdk;

class FacebookPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.facebook.FacebookSdk";

    FacebookPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        // Throwable is caught rather than Exception, so errors such as a missing SDK class at run
        // time are logged instead of reaching the mediator loop.
        try {
            FacebookSdk.setDataProcessingOptions(new String[]{});
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            FacebookSdk.setDataProcessingOptions(new String[]{ "LDU" }, 1, 1000);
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
