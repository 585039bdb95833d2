package com.my.target.common;

/**
 * The ad SDK's CCPA switch: the user's consent to the sale of personal data.
 */
public class MyTargetPrivacy {

    private static volatile Boolean ccpaUserConsent;

    public static void setCcpaUserConsent(boolean consent) {
        ccpaUserConsent = consent;
    }
}
