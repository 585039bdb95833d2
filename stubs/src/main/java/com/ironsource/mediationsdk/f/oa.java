// Stand-in for IronSource's obfuscated rewarded video listener.
package com.ironsource.mediationsdk.f;

import com.ironsource.mediationsdk.d.b_2;
import com.ironsource.mediationsdk.e.k;

public interface oa {
    void onRewardedVideoAdOpened();
    void onRewardedVideoAdClosed();
    void onRewardedVideoAvailabilityChanged(boolean available);
    void onRewardedVideoAdStarted();
    void onRewardedVideoAdEnded();
    void onRewardedVideoAdRewarded(k placement);
    void onRewardedVideoAdShowFailed(b_2 error);
    void onRewardedVideoAdClicked(k placement);
}
