package ru.pelraro.games.BattleCore.modules.supersonic;

import android.util.Log;

import com.ironsource.mediationsdk.d.b_2;
import com.ironsource.mediationsdk.f.ha;

import ru.pelraro.games.BattleCore.BattleCoreActivity;

/**
 * Only logs offerwall events; credits are not granted here.
 */
class IronSourceOfferwallListener implements ha {
    @Override
    public void onGetOfferwallCreditsFailed(b_2 e) {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onGetOfferwallCreditsFailed : "  + e.a()+ " - " + e.b());
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onOfferwallAdCredited : credits="  + credits + ", totalCredits=" + totalCredits + ", totalCreditsFlag=" + totalCreditsFlag);

        // Returning false reports the credit as not acknowledged to the SDK.
        return false;
    }

    @Override
    public void onOfferwallAvailable(boolean isAvailable) {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onOfferwallAvailable : isAvailable=" + isAvailable );
    }

    @Override
    public void onOfferwallClosed() {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onOfferwallClosed" );
    }

    @Override
    public void onOfferwallOpened() {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onOfferwallOpened" );

    }

    @Override
    public void onOfferwallShowFailed(b_2 e) {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onOfferwallShowFailed : "  + e.a()+ " - " + e.b());
    }
}
