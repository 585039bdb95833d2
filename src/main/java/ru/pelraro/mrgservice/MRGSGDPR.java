package ru.pelraro.mrgservice;

import android.app.Activity;

import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import ru.pelraro.mrgservice.gdpr.MRGSGDPRImpl;

/**
 * The user's GDPR consent and CCPA preference. MRGSGDPRFactory hands out the one implementation.
 */
public abstract class MRGSGDPR {

    /**
     * Hears the server's GDPR version, starts the CCPA country look-up and shows the consent
     * dialog over the activity when the user has not agreed to the current version.
     */
    public abstract void start(Activity activity);

    public abstract void setUserChangedCCPAPreferences(Activity activity, @MRGSCCPA.CCPAPreference int preference);

    public abstract boolean shouldShowCCPAButton(Activity activity);

    public abstract int getCurrentCCPAUserPreference(Activity activity);

    public static class MRGSGDPRFactory {
        private static MRGSGDPR instance;

        public static synchronized MRGSGDPR getMRGSGDPR() {
            if (instance == null) {
                instance = new MRGSGDPRImpl();
            }
            return instance;
        }
    }
}
