// Stand-in for the VK SDK's access token tracker (VKAccessTokenTracker) under its obfuscated name com.vk.sdk.g.
package com.vk.sdk;

public abstract class g {
    public abstract void onVKAccessTokenChanged(f oldToken, f newToken);

    public void startTracking() {
        l.track(this);
    }
}
