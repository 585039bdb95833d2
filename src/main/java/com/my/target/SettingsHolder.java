package com.my.target;

import android.content.Context;

/**
 * Shared settings of the ad SDK: the ad host that sections are requested from. It is the string
 * resource "target_ad_host" unless set in code.
 */
public final class SettingsHolder {

    private static final SettingsHolder INSTANCE = new SettingsHolder();

    private volatile String adHost;

    private SettingsHolder() {
    }

    public static SettingsHolder getInstance() {
        return INSTANCE;
    }

    public void setAdHost(String adHost) {
        this.adHost = adHost;
    }

    /**
     * The ad host ending with "/", or null when none is set.
     */
    public String getAdHost(Context context) {
        String host = adHost;
        if (host == null) {
            int id = context.getResources().getIdentifier("target_ad_host", "string", context.getPackageName());
            if (id == 0) {
                return null;
            }
            host = context.getString(id);
        }
        return host.endsWith("/") ? host : host + "/";
    }
}
