/*
 * Rewarded video callbacks registered by SuperSonicHelper.init. Most of them only log, but two
 * feed the game. A reward triggers the native videoViewed callback on the GL thread. Availability
 * changes go to the activity's helper, which masks them with its user-changed flag before
 * informing native code.
 */
package ru.pelraro.games.BattleCore.modules.supersonic;

import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import ru.pelraro.games.BattleCore.BattleCoreActivity;

class IronSourceRewardedVideoListener implements RewardedVideoListener {
    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onRewardedVideoAdClicked : " + placement.toString());
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onRewardedVideoAdClosed" );
    }

    @Override
    public void onRewardedVideoAdEnded() {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onRewardedVideoAdEnded" );
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onRewardedVideoAdOpened" );
    }

    /**
     * Called when the SDK grants the reward; among the callbacks here, this is the only one that
     * tells the game a video was watched.
     */
    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onRewardedVideoAdRewarded : " + placement.toString());
        SuperSonicHelper.onVideoViewed();
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError e) {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onRewardedVideoAdShowFailed : "  + e.getErrorCode()+ " - " + e.getErrorMessage());

    }

    @Override
    public void onRewardedVideoAdStarted() {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onRewardedVideoAdStarted" );

    }

    /**
     * Goes through the activity's helper instance rather than a static call, because the masking
     * needs that instance's userChanged state.
     */
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean b) {
        Log.d(BattleCoreActivity.TAG, "SuperSonic onRewardedVideoAvailabilityChanged : available=" + b );
        BattleCoreActivity.getActivity().getSuperSonicHelper().onVideoAvailabilityChanged(b);
    }
}
