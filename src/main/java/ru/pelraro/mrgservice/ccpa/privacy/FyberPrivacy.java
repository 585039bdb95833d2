/*
 * Passes the sharing choice to the Fyber SDK as a US privacy string: OPT_IN when sharing is
 * allowed, OPT_OUT when it is prevented.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

class FyberPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.fyber.fairbid.user.UserInfo";

    FyberPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // Any Throwable, including linkage errors when the SDK is absent, is logged so the
            // other adapters still run.
            InneractiveAdManager.setUSPrivacyString(OPT_IN);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            InneractiveAdManager.setUSPrivacyString(OPT_OUT);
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
