/*
 * Wraps IronSource rewarded video and offerwall for a single user. init registers the listeners
 * and starts the SDK once; later calls only compare the user id. Once a different user id arrives,
 * userChanged becomes true and nothing here clears it, so availability reads as false and both
 * show methods do nothing. Results reach native code through videoViewed and
 * videoAvailabilityChanged, posted to the GL thread.
 */
package ru.pelraro.games.BattleCore.modules.supersonic;

import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import ru.pelraro.games.BattleCore.BattleCoreActivity;

public final class SuperSonicHelper {
    private String user = null;
    private boolean userChanged = false;

    private native static void videoViewed();

    private native static void videoAvailabilityChanged(boolean available);

    /**
     * Marks the switch and immediately reports video as unavailable to native code.
     */
    private void onUserChanged() {

        userChanged = true;
        onVideoAvailabilityChanged(false);
    }

    static void onVideoViewed() {
        BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                videoViewed();
            }
        });
    }

    void onVideoAvailabilityChanged(final boolean available) {
        // Computed before posting, so the runnable uses a fixed value; for example, available true
        // with userChanged true reports false.
        final boolean realValue = available && !userChanged;

        BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                videoAvailabilityChanged(realValue);
            }
        });
    }

    public void init(String applicationKey, String userId) {
        Log.d(BattleCoreActivity.TAG, "SuperSonicHelper init start");
        // Without an application key init returns silently, and a null user id logs an error
        // instead. Neither case sets user, so a later call can still initialise.
        if (applicationKey == null) {
            return;
        }

        if (userId == null) {
            Log.e(BattleCoreActivity.TAG, "SuperSonicHelper init userId is null");
            return;
        }

        // Already initialised: the same id does nothing, while a different id sets userChanged but
        // does not re-register with the SDK.
        if (user != null) {
            if (!user.equals(userId)) {
                Log.d(BattleCoreActivity.TAG, "SuperSonicHelper reinit with another userId is not supported.");
                onUserChanged();
            }
            Log.d(BattleCoreActivity.TAG, "SuperSonicHelper init end (inited)");
            return;
        }

        IronSource.setRewardedVideoListener(new IronSourceRewardedVideoListener());
        IronSource.setOfferwallListener(new IronSourceOfferwallListener());

        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        IronSource.setUserId(userId);
        IronSource.setDynamicUserId(userId);

        IronSource.init(BattleCoreActivity.getActivity(), applicationKey, IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.REWARDED_VIDEO);
        IntegrationHelper.validateIntegration(BattleCoreActivity.getActivity());

        // Set last, so an exception in the SDK calls above leaves user null and a later init tries
        // again.
        user = userId;

        Log.d(BattleCoreActivity.TAG, "SuperSonicHelper init end");
    }

    public void onResume() {
        IronSource.onResume(BattleCoreActivity.getActivity());
    }

    public void onPause() {
        IronSource.onPause(BattleCoreActivity.getActivity());
    }

    public boolean isVideoAvailable() {
        Log.d(BattleCoreActivity.TAG, "SuperSonic isVideoAvailable");
        return IronSource.isRewardedVideoAvailable() && !userChanged;
    }

    public void showOfferWall() {
        Log.d(BattleCoreActivity.TAG, "SuperSonic showOfferWall");

        if (userChanged) {
            Log.d(BattleCoreActivity.TAG, "SuperSonic showOfferWall user changed");
            return;
        }

        if (IronSource.isOfferwallAvailable()) {
            IronSource.showOfferwall();
        }
    }

    public void showRewardedVideo(final String id) {
        Log.d(BattleCoreActivity.TAG, "SuperSonic showRewardedVideo '" + id + "'");

        if (userChanged) {
            Log.d(BattleCoreActivity.TAG, "SuperSonic showRewardedVideo user changed");
            return;
        }

        if (IronSource.isRewardedVideoAvailable()) {

            // Falls back to the default placement when the id is unknown; when no video is
            // available, nothing is shown.
            if (IronSource.getRewardedVideoPlacementInfo(id) != null) {
                IronSource.showRewardedVideo(id);
            } else {
                Log.e(BattleCoreActivity.TAG, "Supersonic no placement for '" + id + "'. Showing default placement");
                IronSource.showRewardedVideo();
            }
        }
    }
}
