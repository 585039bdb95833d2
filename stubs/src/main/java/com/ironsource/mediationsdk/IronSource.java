// Stand-in for IronSource's IronSource class: a plain ad service with placements and availability; callbacks reach the
// listeners on the main thread, the way the app expects them.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    public static final String DEFAULT_PLACEMENT = "DefaultRewardedVideo";
    private static final Map<String, String> metaData = new HashMap<>();
    private static final Map<String, Placement> placements = new LinkedHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static RewardedVideoListener videoListener;
    private static OfferwallListener offerwallListener;
    private static String appKey;
    private static String userId;
    private static String dynamicUserId;
    private static List<AD_UNIT> adUnits;
    private static boolean resumed;
    private static boolean videoAvailable;
    private static boolean offerwallAvailable;

    static {
        addPlacement(DEFAULT_PLACEMENT, "Coins", 1);
    }

    public static synchronized void setMetaData(String key, String value) {
        // Values are only stored, and nothing in this stub reads them.
        metaData.put(key, value);
    }

    public static synchronized String getMetaData(String key) {
        return metaData.get(key);
    }

    /** The service's placements, as its dashboard would hold them. */
    public static synchronized void addPlacement(String name, String rewardName, int rewardAmount) {
        placements.put(name, new Placement(placements.size(), name, rewardName, rewardAmount));
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) { videoListener = listener; }

    public static void setOfferwallListener(OfferwallListener listener) { offerwallListener = listener; }

    public static void setUserId(String id) { userId = id; }

    public static void setDynamicUserId(String id) { dynamicUserId = id; }

    public static String getUserId() { return userId; }

    public static String getAppKey() { return appKey; }

    /** Each requested unit loads and reports that it is available. */
    public static void init(Activity activity, String key, AD_UNIT... units) {
        // Ads become available at once with no loading or network request, unlike the SDK, which
        // loads ads after init.
        appKey = key;
        adUnits = Arrays.asList(units);
        if (adUnits.contains(AD_UNIT.REWARDED_VIDEO)) {
            setVideoAvailable(true);
        }
        if (adUnits.contains(AD_UNIT.OFFERWALL)) {
            offerwallAvailable = true;
            main.post(new Runnable() { public void run() { if (offerwallListener != null) offerwallListener.onOfferwallAvailable(true); } });
        }
    }

    /** The service's own availability changes, reported to the listener. */
    public static void setVideoAvailable(final boolean available) {
        videoAvailable = available;
        main.post(new Runnable() { public void run() { if (videoListener != null) videoListener.onRewardedVideoAvailabilityChanged(available); } });
    }

    /**
     * Only a flag is set here.
     */
    public static void onResume(Activity activity) { resumed = true; }

    public static void onPause(Activity activity) { resumed = false; }

    public static boolean isResumed() { return resumed; }

    public static boolean isRewardedVideoAvailable() { return appKey != null && videoAvailable; }

    public static boolean isOfferwallAvailable() { return appKey != null && offerwallAvailable; }

    public static synchronized Placement getRewardedVideoPlacementInfo(String placementName) { return placements.get(placementName); }

    public static void showRewardedVideo() { showRewardedVideo(DEFAULT_PLACEMENT); }

    /** Shows a rewarded video for the placement: opened, started, ended, rewarded, closed. */
    public static void showRewardedVideo(String placementName) {
        final Placement placement = getRewardedVideoPlacementInfo(placementName);
        // Every shown video plays through and rewards, and availability stays true afterwards,
        // whereas the SDK's video can be closed early without reward and its availability changes
        // while the next ad loads.
        main.post(new Runnable() {
            public void run() {
                if (videoListener == null) return;
                if (!isRewardedVideoAvailable() || placement == null) {
                    videoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                    return;
                }
                videoListener.onRewardedVideoAdOpened();
                videoListener.onRewardedVideoAdStarted();
                videoListener.onRewardedVideoAdEnded();
                videoListener.onRewardedVideoAdRewarded(placement);
                videoListener.onRewardedVideoAdClosed();
            }
        });
    }

    /** Shows the offerwall: opened, then closed. */
    public static void showOfferwall() {
        // Neither onOfferwallAdCredited nor onGetOfferwallCreditsFailed is ever called here, so an
        // offerwall never grants credits.
        main.post(new Runnable() {
            public void run() {
                if (offerwallListener == null) return;
                if (!isOfferwallAvailable()) {
                    offerwallListener.onOfferwallShowFailed(new IronSourceError(509, "No offers to show"));
                    return;
                }
                offerwallListener.onOfferwallOpened();
                offerwallListener.onOfferwallClosed();
            }
        });
    }
}
