/*
 * Tells the IronSource SDK whether user data may be sold by setting its do_not_sell metadata.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;

class IronSourcePrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.ironsource.mediationsdk.IronSource";
    private static final String DO_NOT_SELL = "do_not_sell";

    IronSourcePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // Allowing sharing means do_not_sell is false; the values are passed as the strings
            // true and false, not as booleans.
            IronSource.setMetaData(DO_NOT_SELL, "false");
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        // Failures are logged and swallowed, so this adapter cannot stop the mediator loop.
        try {
            IronSource.setMetaData(DO_NOT_SELL, "true");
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
