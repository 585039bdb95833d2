/*
 * Persists two CCPA values in a named SharedPreferences file: whether the user is under CCPA, and
 * their sharing choice. Every getter reads the file again. Setters save with apply, which updates
 * the in-memory copy at once and writes to disk in the background.
 */
package ru.pelraro.mrgservice.ccpa;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.mrgservice.MRGService;

class MRGSCCPAState {


    //
    // static
    //
    private static final String UNDER_CCPA_KEY = "is_under_ccpa";
    private static final String CCPA_USER_PREFERENCE_KEY = "ccpa_user_preference";
    private static final boolean UNDER_CCPA_DEFAULT = false;
    private static final int CCPA_USER_PREFERENCE_DEFAULT = MRGSCCPA.USER_PREFERENCE_SHARE;
    private static final String PREF_NAME = "mrgsccpa";


    //
    // FIELDS
    //
    private Context context;


    //
    // BASE
    //

    MRGSCCPAState(Context context) {
        this.context = context;
    }


    //
    // INTERNAL
    //

    int getCCPAPreference() {
        return pref().getInt(CCPA_USER_PREFERENCE_KEY, CCPA_USER_PREFERENCE_DEFAULT);
    }

    boolean isUnderCCPA() {
        // Defaults to false, so a user counts as outside CCPA until a country result says
        // otherwise.
        return pref().getBoolean(UNDER_CCPA_KEY, UNDER_CCPA_DEFAULT);
    }

    void setCCPAPreference(int userPreference) {
        pref().edit()
                .putInt(CCPA_USER_PREFERENCE_KEY, correctPreference(userPreference))
                .apply();
    }

    void setUnderCCPA(boolean isUnderCCPA) {
        pref().edit()
                .putBoolean(UNDER_CCPA_KEY, isUnderCCPA)
                .apply();
    }


    //
    // PRIVATE
    //

    private SharedPreferences pref() {
        return MRGService.getSharedPreferences(context, PREF_NAME);
    }

    private int correctPreference(int preference) {
        // Values outside 0..1 fall back to USER_PREFERENCE_SHARE: 5 or -1 store 0, while 1 stays
        // 1.
        return (preference < MRGSCCPA.USER_PREFERENCE_SHARE
                || preference > MRGSCCPA.USER_PREFERENCE_NOT_SHARING)
                ? CCPA_USER_PREFERENCE_DEFAULT
                : preference;
    }
}
