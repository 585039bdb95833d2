/*
 * Decides whether the user falls under CCPA and, if so, applies their stored sharing choice to the
 * privacy mediator. A country request started by fetchCountryIfNeeded reports back to
 * onCountryRequest, which saves the flag in MRGSCCPAState. The setter saves a choice and applies
 * it again.
 */
package ru.pelraro.mrgservice.ccpa;

import android.app.Activity;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.ccpa.privacy.PrivacyMediator;
import ru.pelraro.mrgservice.data.Country;
import ru.pelraro.mrgservice.request.CountryRequest;

public class MRGSCCPAImpl extends MRGSCCPA implements CountryRequest.ResponseListener {


    //
    // static
    //
    private final static String TAG = MRGSCCPAImpl.class.getSimpleName();
    private static final String CCPA_REQUIRED_COUNTRY = "US";
    private static final String CCPA_REQUIRED_REGION = "CA";


    //
    // FIELDS
    //
    private final PrivacyMediator mediator;
    private final MRGSCCPAState state;


    //
    // BASE
    //
    public MRGSCCPAImpl(Activity context) {
        state = new MRGSCCPAState(context);
        mediator = new PrivacyMediator(context);
        updateMediator();
    }


    //
    // public
    //

    @Override
    public void fetchCountryIfNeeded() {
        // Once a user has been marked as under CCPA, no new request is started, so this path
        // cannot clear that flag.
        if (!isUnderCCPA()) new CountryRequest(this).execute();
        else MRGSLog.vp(TAG + " skip fetch country user already under CCPA");
    }

    @Override
    public int getCCPAUserPreference() {
        // Users outside CCPA always read as sharing, whatever value is stored.
        return isUnderCCPA() ? state.getCCPAPreference() : USER_PREFERENCE_SHARE;
    }

    @Override
    public boolean isUnderCCPA() {
        return state.isUnderCCPA();
    }


    //
    // LISTENERS
    //

    @Override
    public void onCountryRequest(Country country) {
        if (country != null) {
            // Case is ignored, so us and ca match; any other pair, or a null part, gives false.
            boolean isUnderCCPA = CCPA_REQUIRED_COUNTRY.equalsIgnoreCase(country.country)
                    && CCPA_REQUIRED_REGION.equalsIgnoreCase(country.region);

            MRGSLog.vp(TAG + " country result: country - " + country.country
                    + " region - " + country.region);

            state.setUnderCCPA(isUnderCCPA);
        } else {
            MRGSLog.vp(TAG + " country result is null");
        }
    }


    //
    // public
    //

    @Override
    public void setCCPAUserPreference(int preference) {
        // Outside CCPA the choice is dropped, not stored.
        if (isUnderCCPA()) {
            state.setCCPAPreference(preference);
            updateMediator();
        }
    }


    //
    // PRIVATE
    //

    private void updateMediator() {
        if (!isUnderCCPA()) {
            MRGSLog.vp(TAG + " skip update mediator because user is not under CCPA");
            return;
        }

        if (getCCPAUserPreference() == USER_PREFERENCE_SHARE) {
            MRGSLog.vp(TAG + " update mediator with allow sell user data");
            mediator.allowShareData();
        } else {
            MRGSLog.vp(TAG + " update mediator with prevent sell user data");
            mediator.preventShareData();
        }
    }
}
