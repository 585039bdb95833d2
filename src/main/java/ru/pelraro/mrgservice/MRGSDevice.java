/*
 * Device facts for the SDK: a random UUID kept in shared preferences as the device id, network
 * reachability from the ConnectivityManager, and screen size from the display metrics. These read
 * the context set on MRGService, which must be in place first. The advertising-id pair always
 * reports none.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * What the SDK knows of the device.
 */
public class MRGSDevice {
    /**
     * The values getReachability returns.
     */
    public static final int NOT_REACHABLE = 0;
    public static final int REACHABLE_VIA_WIFI = 1;
    public static final int REACHABLE_VIA_WWAN = 2;

    private static final String PREFS = "mrgsdevice";
    private static final String UDID_KEY = "open_udid";
    private static final MRGSDevice INSTANCE = new MRGSDevice();

    public interface CallbackOpenUDID {
        void result(String udid);
    }

    public static MRGSDevice instance() {
        return INSTANCE;
    }

    /**
     * Hands the device's id, made once and then kept, to the callback.
     */
    public void getOpenUDID(CallbackOpenUDID callback) {
        // Answers at once, on the caller's thread.
        callback.result(getOpenUDID());
    }

    /**
     * Synchronized so that two first calls cannot each make and store a different UUID. Once one
     * is stored, every later call in the process returns it.
     */
    synchronized String getOpenUDID() {
        SharedPreferences prefs = MRGService.getSharedPreferences(MRGService.getAppContext(), PREFS);
        String udid = prefs.getString(UDID_KEY, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString(UDID_KEY, udid).apply();
        }
        return udid;
    }

    /**
     * No advertising id service is on the device's side of this SDK, so none is ever set.
     */
    public boolean isAdvertisingIdSet() {
        return false;
    }

    public String getAdvertisingId() {
        return "";
    }

    /**
     * 0 offline, 1 on Wi-Fi, 2 on another network.
     */
    @SuppressWarnings("deprecation")
    public int getReachability() {
        Context context = MRGService.getAppContext();
        // A missing context or service counts as offline instead of throwing.
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NOT_REACHABLE;
        }
        // Any connected type other than Wi-Fi, for example mobile or Ethernet, gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? REACHABLE_VIA_WIFI : REACHABLE_VIA_WWAN;
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Read on each call and not cached.
     */
    private DisplayMetrics metrics() {
        return MRGService.getAppContext().getResources().getDisplayMetrics();
    }
}
