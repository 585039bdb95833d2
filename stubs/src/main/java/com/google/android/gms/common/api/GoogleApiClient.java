// Stand-in for Google Play services' GoogleApiClient: connecting succeeds, on the main thread, when a Play Games
// account is signed in on the device (deviceAccount) or named for this client; otherwise it fails with
// SIGN_IN_REQUIRED (4) and a resolution: the stand-in sign-in screen (SIGN_IN_ACTION), whose result carries the
// chosen account (EXTRA_ACCOUNT).
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Hears the result code and the intent that resolves it, or null. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(int resultCode, Intent resolution);
    }

    public static final int SIGN_IN_REQUIRED = 4;
    public static final String SIGN_IN_ACTION = "com.google.android.gms.SIGN_IN";
    public static final String EXTRA_ACCOUNT = "authAccount";

    /** The Play Games account signed in on this device; null when none is. */
    public static String deviceAccount;

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
    private String accountName;
    private int state = DISCONNECTED;

    public GoogleApiClient(Context context) {
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callback) {
        callbacks.add(callback);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.add(listener);
    }

    public void setAccountName(String name) {
        accountName = name;
    }

    public void connect() {
        if (state != DISCONNECTED) return;
        state = CONNECTING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTING) return;
                String account = accountName != null ? accountName : deviceAccount;
                if (account == null) {
                    state = DISCONNECTED;
                    for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                        listener.onConnectionFailed(SIGN_IN_REQUIRED, new Intent(SIGN_IN_ACTION));
                    }
                    return;
                }
                deviceAccount = account;
                state = CONNECTED;
                for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) callback.onConnected(null);
            }
        });
    }

    public void disconnect() {
        state = DISCONNECTED;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }
}
