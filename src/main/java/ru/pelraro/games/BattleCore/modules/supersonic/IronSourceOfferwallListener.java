/*
 * Offerwall callbacks registered by SuperSonicHelper.init. Each one only writes a debug log line,
 * and the failure callbacks include the SDK error code and message. No game state is changed here.
 */
package ru.pelraro.games.BattleCore.modules.supersonic;

import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import ru.pelraro.games.BattleCore.BattleCoreActivity;

class IronSourceOfferwallListener implements OfferwallListener {
    /**
     * A failed credit query is only logged; nothing here retries it.
     */
    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError e) {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onGetOfferwallCreditsFailed : "  + e.getErrorCode()+ " - " + e.getErrorMessage());
    }

    /**
     * Logs the credit amounts and returns false; nothing is granted to the player in this class.
     */
    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onOfferwallAdCredited : credits="  + credits + ", totalCredits=" + totalCredits + ", totalCreditsFlag=" + totalCreditsFlag);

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
    public void onOfferwallShowFailed(IronSourceError e) {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onOfferwallShowFailed : "  + e.getErrorCode()+ " - " + e.getErrorMessage());
    }
}
