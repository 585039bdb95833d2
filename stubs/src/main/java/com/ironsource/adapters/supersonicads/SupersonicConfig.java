// Stand-in for IronSource's SupersonicConfig: holds the client-side callbacks switch.
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig instance = new SupersonicConfig();
    private boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() { return instance; }

    public void setClientSideCallbacks(boolean enabled) { clientSideCallbacks = enabled; }
}
