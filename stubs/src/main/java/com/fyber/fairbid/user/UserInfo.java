// Stand-in for Fyber FairBid's UserInfo, the class by which Fyber is detected; the privacy switch itself is
// InneractiveAdManager's.
package com.fyber.fairbid.user;

public class UserInfo {
}
