// Stand-in for IronSource's obfuscated main class q: a plain ad service with placements and availability; callbacks
// reach the listeners on the main thread, the way the app expects them.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.d.b_2;
import com.ironsource.mediationsdk.e.k;
import com.ironsource.mediationsdk.f.ha;
import com.ironsource.mediationsdk.f.oa;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class q {
    public enum a_2 { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    public static final String DEFAULT_PLACEMENT = "DefaultRewardedVideo";
    private static final Map<String, String> metaData = new HashMap<>();
    private static final Map<String, k> placements = new LinkedHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static oa videoListener;
    private static ha offerwallListener;
    private static String appKey;
    private static String userId;
    private static String dynamicUserId;
    private static List<a_2> adUnits;
    private static boolean resumed;
    private static boolean videoAvailable;
    private static boolean offerwallAvailable;

    static {
        addPlacement(DEFAULT_PLACEMENT, "Coins", 1);
    }

    public static synchronized void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static synchronized String getMetaData(String key) {
        return metaData.get(key);
    }

    /** The service's placements, as its dashboard would hold them. */
    public static synchronized void addPlacement(String name, String rewardName, int rewardAmount) {
        placements.put(name, new k(placements.size(), name, rewardName, rewardAmount));
    }

    public static void a(oa listener) { videoListener = listener; }

    public static void a(ha listener) { offerwallListener = listener; }

    public static void c(String id) { userId = id; }

    public static void b(String id) { dynamicUserId = id; }

    public static String getUserId() { return userId; }

    public static String getAppKey() { return appKey; }

    /** init: each requested unit loads and reports that it is available. */
    public static void a(Activity activity, String key, a_2... units) {
        appKey = key;
        adUnits = Arrays.asList(units);
        if (adUnits.contains(a_2.REWARDED_VIDEO)) {
            setVideoAvailable(true);
        }
        if (adUnits.contains(a_2.OFFERWALL)) {
            offerwallAvailable = true;
            main.post(new Runnable() { public void run() { if (offerwallListener != null) offerwallListener.onOfferwallAvailable(true); } });
        }
    }

    /** The service's own availability changes, reported to the listener. */
    public static void setVideoAvailable(final boolean available) {
        videoAvailable = available;
        main.post(new Runnable() { public void run() { if (videoListener != null) videoListener.onRewardedVideoAvailabilityChanged(available); } });
    }

    public static void b(Activity activity) { resumed = true; }

    public static void a(Activity activity) { resumed = false; }

    public static boolean isResumed() { return resumed; }

    public static boolean b() { return appKey != null && videoAvailable; }

    public static boolean a() { return appKey != null && offerwallAvailable; }

    public static synchronized k a(String placementName) { return placements.get(placementName); }

    public static void d() { d(DEFAULT_PLACEMENT); }

    /** Shows a rewarded video for the placement: opened, started, ended, rewarded, closed. */
    public static void d(String placementName) {
        final k placement = a(placementName);
        main.post(new Runnable() {
            public void run() {
                if (videoListener == null) return;
                if (!b() || placement == null) {
                    videoListener.onRewardedVideoAdShowFailed(new b_2(509, "No ads to show"));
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
    public static void c() {
        main.post(new Runnable() {
            public void run() {
                if (offerwallListener == null) return;
                if (!a()) {
                    offerwallListener.onOfferwallShowFailed(new b_2(509, "No offers to show"));
                    return;
                }
                offerwallListener.onOfferwallOpened();
                offerwallListener.onOfferwallClosed();
            }
        });
    }
}
