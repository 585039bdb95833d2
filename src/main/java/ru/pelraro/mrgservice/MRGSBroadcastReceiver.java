/*
 * Handles the store's install-referrer broadcast. It keeps the referrer in shared preferences and
 * queues one InstallReferrer request carrying the referrer and the device id. A repeat of the
 * stored referrer is dropped.
 */
package ru.pelraro.mrgservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the install referrer the store broadcasts and tells the server of it once.
 */
public class MRGSBroadcastReceiver extends BroadcastReceiver {
    public static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    static final String PREFS = "mrgsreferrer";
    static final String REFERRER_KEY = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !INSTALL_REFERRER.equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra(REFERRER_KEY);
        if (referrer == null || referrer.length() == 0) {
            MRGSLog.error("MRGSBroadcastReceiver install referrer without a referrer");
            return;
        }
        // MRGSDevice.getOpenUDID below reads the app context, so the context is set before it is
        // called.
        MRGService.setAppContext(context);
        SharedPreferences prefs = MRGService.getSharedPreferences(context, PREFS);
        // When the stored referrer matches, nothing is sent again. A different referrer replaces
        // the stored one and is sent.
        if (referrer.equals(prefs.getString(REFERRER_KEY, null))) {
            return;
        }
        prefs.edit().putString(REFERRER_KEY, referrer).apply();
        MRGSLog.v("MRGSBroadcastReceiver install referrer " + referrer);
        MRGSMap post = new MRGSMap();
        post.put(REFERRER_KEY, referrer);
        post.put("udid", MRGSDevice.instance().getOpenUDID());
        MRGSTransferManager.addToSendingBuffer(MRGSTransferManager.request("InstallReferrer", post));
    }
}
