// Stand-in for Fyber FairBid's UserInfo, the class by which Fyber is detected: it reaches InneractiveAdManager.
package com.fyber.fairbid.user;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

public class UserInfo extends InneractiveAdManager {
}
