/*
 * Defines the CCPA consent contract and hands out one process-wide implementation. Callers get it
 * through getInstance, then use fetchCountryIfNeeded, isUnderCCPA and the preference getter and
 * setter, which take USER_PREFERENCE_SHARE or USER_PREFERENCE_NOT_SHARING.
 */
package ru.pelraro.mrgservice.ccpa;

import android.app.Activity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class MRGSCCPA {


    //
    // static
    //
    public static final int USER_PREFERENCE_SHARE = 0;
    public static final int USER_PREFERENCE_NOT_SHARING = 1;
    private static MRGSCCPA instance = null;


    //
    // public
    //

    public static MRGSCCPA getInstance(Activity context) {
        MRGSCCPA ccpa = instance;
        if (ccpa == null) {
            synchronized (MRGSCCPA.class) {
                ccpa = instance;
                if (ccpa == null) {
                    instance = ccpa = new MRGSCCPAImpl(context);
                }
            }
        }

        return ccpa;
    }


    //
    // abstract
    //

    public abstract void fetchCountryIfNeeded();

    public abstract int getCCPAUserPreference();

    public abstract void setCCPAUserPreference(@CCPAPreference int userPreference);

    public abstract boolean isUnderCCPA();

    @Retention(RetentionPolicy.SOURCE)
    public @interface CCPAPreference {
    }
}
