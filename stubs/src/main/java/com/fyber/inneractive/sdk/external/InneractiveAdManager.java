// Stand-in for Fyber's InneractiveAdManager: keeps the US privacy (CCPA) string the app sets.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    private static String usPrivacyString;

    public static void setUSPrivacyString(String privacyString) {
        usPrivacyString = privacyString;
    }

    public static String getUSPrivacyString() {
        return usPrivacyString;
    }
}
