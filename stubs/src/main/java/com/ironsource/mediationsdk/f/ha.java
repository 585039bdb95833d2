// Stand-in for IronSource's obfuscated offerwall listener.
package com.ironsource.mediationsdk.f;

import com.ironsource.mediationsdk.d.b_2;

public interface ha {
    void onOfferwallAvailable(boolean available);
    void onOfferwallOpened();
    void onOfferwallShowFailed(b_2 error);
    boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);
    void onGetOfferwallCreditsFailed(b_2 error);
    void onOfferwallClosed();
}
