/*
 * Drives sign-in for one GoogleApiClient in a fixed order: setup once to register this object for
 * the client's callbacks, then onStart and onStop follow the activity. A failed connection keeps
 * its resolution intent, and only a user-initiated sign-in launches it. The sign-in screen's
 * result comes back through onActivityResult, which reconnects on success or reports failure.
 */
package ru.pelraro.games.BattleCore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google Play Games sign-in over the Play services API client. The client connects on start; a
 * connection that needs the user's sign-in is resolved through the sign-in screen only when the
 * user asked for it (beginUserInitiatedSignIn), otherwise the listener hears of a failure.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public interface GameHelperListener {
        void onSignInSucceeded();
        void onSignInFailed();
    }

    private static final String TAG = "GameHelper";
    /**
     * Request code of the sign-in screen; onActivityResult acts only on it.
     */
    static final int RC_RESOLVE = 9001;

    private Activity activity;
    private final int requestedClients;
    private GoogleApiClient apiClient;
    private GameHelperListener listener;
    /**
     * True from beginUserInitiatedSignIn until connection, failure or the sign-in screen's result;
     * it decides whether a failure opens the sign-in screen or is only reported.
     */
    private boolean userInitiated = false;
    /**
     * Resolution of the last failed connection, launched at most once; null after launch or after
     * connecting.
     */
    private Intent resolution;

    public GameHelper(Activity activity, int requestedClients) {
        this.activity = activity;
        this.requestedClients = requestedClients;
    }

    public void setup(GameHelperListener listener) {
        // A second setup would create a second client, so it is rejected.
        if (apiClient != null)
            throw new IllegalStateException("GameHelper: setup() called twice");
        this.listener = listener;
        Log.d(TAG, "GameHelper setup, clients " + requestedClients);
        apiClient = new GoogleApiClient(activity);
        apiClient.registerConnectionCallbacks(this);
        apiClient.registerConnectionFailedListener(this);
    }

    public GoogleApiClient getApiClient() {
        if (apiClient == null)
            throw new IllegalStateException("GameHelper: getApiClient() before setup()");
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    public boolean isConnecting() {
        return apiClient != null && apiClient.isConnecting();
    }

    public void onStart(Activity activity) {
        // Replaces the activity so the sign-in screen opens from the current one after recreation.
        this.activity = activity;
        if (!apiClient.isConnected() && !apiClient.isConnecting())
            apiClient.connect();
    }

    public void onStop() {
        apiClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        if (apiClient.isConnected()) {
            listener.onSignInSucceeded();
            return;
        }
        userInitiated = true;
        // A kept resolution opens the sign-in screen at once; otherwise connect, and
        // onConnectionFailed opens it if needed.
        if (resolution != null)
            resolveConnectionResult();
        else
            apiClient.connect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_RESOLVE)
            return;
        userInitiated = false;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getStringExtra(GoogleApiClient.EXTRA_ACCOUNT) != null)
                apiClient.setAccountName(data.getStringExtra(GoogleApiClient.EXTRA_ACCOUNT));
            apiClient.connect();
        } else {
            listener.onSignInFailed();
        }
    }

    private void resolveConnectionResult() {
        Intent intent = resolution;
        // Cleared before launch, so a later failure has to supply a fresh resolution.
        resolution = null;
        activity.startActivityForResult(intent, RC_RESOLVE);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        userInitiated = false;
        resolution = null;
        listener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once after a suspension; the listener is not told.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(int resultCode, Intent resolution) {
        Log.d(TAG, "GameHelper connection failed: " + resultCode);
        // Kept even when not launched now, so a later beginUserInitiatedSignIn can open it without
        // connecting again.
        this.resolution = resolution;
        if (userInitiated && resolution != null) {
            resolveConnectionResult();
            return;
        }
        // Also reached when the user asked but no resolution exists, so that request ends in
        // failure.
        userInitiated = false;
        listener.onSignInFailed();
    }
}
