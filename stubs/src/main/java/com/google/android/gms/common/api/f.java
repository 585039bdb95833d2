// Stand-in for Google Play services' API client (GoogleApiClient) under its obfuscated name
// com.google.android.gms.common.api.f: connecting succeeds, on the main thread, when a Play Games account is signed
// in on the device (deviceAccount) or named for this client; otherwise it fails with SIGN_IN_REQUIRED (4) and a
// resolution: the stand-in sign-in screen (SIGN_IN_ACTION), whose result carries the chosen account (EXTRA_ACCOUNT).
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class f {
    /** ConnectionCallbacks */
    public interface b_2 {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** OnConnectionFailedListener: the result code and the intent that resolves it, or null. */
    public interface c_2 {
        void a(int resultCode, Intent resolution);
    }

    public static final int SIGN_IN_REQUIRED = 4;
    public static final String SIGN_IN_ACTION = "com.google.android.gms.SIGN_IN";
    public static final String EXTRA_ACCOUNT = "authAccount";

    /** The Play Games account signed in on this device; null when none is. */
    public static String deviceAccount;

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

    private final List<b_2> callbacks = new ArrayList<b_2>();
    private final List<c_2> failedListeners = new ArrayList<c_2>();
    private String accountName;
    private int state = DISCONNECTED;

    public f(Context context) {
    }

    /** registerConnectionCallbacks */
    public void a(b_2 callback) {
        callbacks.add(callback);
    }

    /** registerConnectionFailedListener */
    public void a(c_2 listener) {
        failedListeners.add(listener);
    }

    /** setAccountName */
    public void b(String name) {
        accountName = name;
    }

    /** connect */
    public void c() {
        if (state != DISCONNECTED) return;
        state = CONNECTING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTING) return;
                String account = accountName != null ? accountName : deviceAccount;
                if (account == null) {
                    state = DISCONNECTED;
                    for (c_2 listener : new ArrayList<c_2>(failedListeners)) {
                        listener.a(SIGN_IN_REQUIRED, new Intent(SIGN_IN_ACTION));
                    }
                    return;
                }
                deviceAccount = account;
                state = CONNECTED;
                for (b_2 callback : new ArrayList<b_2>(callbacks)) callback.onConnected(null);
            }
        });
    }

    /** disconnect */
    public void d() {
        state = DISCONNECTED;
    }

    /** isConnected */
    public boolean h() {
        return state == CONNECTED;
    }

    /** isConnecting */
    public boolean i() {
        return state == CONNECTING;
    }
}
