package ru.pelraro.games.BattleCore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.f;

/**
 * Google Play Games sign-in over the Play services API client. The client connects on start; a
 * connection that needs the user's sign-in is resolved through the sign-in screen only when the
 * user asked for it (beginUserInitiatedSignIn), otherwise the listener hears of a failure.
 */
public class GameHelper implements f.b_2, f.c_2 {
    public interface GameHelperListener {
        void onSignInSucceeded();
        void onSignInFailed();
    }

    private static final String TAG = "GameHelper";
    static final int RC_RESOLVE = 9001;

    private Activity activity;
    private final int requestedClients;
    private f apiClient;
    private GameHelperListener listener;
    private boolean userInitiated = false;
    private Intent resolution;

    public GameHelper(Activity activity, int requestedClients) {
        this.activity = activity;
        this.requestedClients = requestedClients;
    }

    public void setup(GameHelperListener listener) {
        if (apiClient != null)
            throw new IllegalStateException("GameHelper: setup() called twice");
        this.listener = listener;
        Log.d(TAG, "GameHelper setup, clients " + requestedClients);
        apiClient = new f(activity);
        apiClient.a((f.b_2) this);
        apiClient.a((f.c_2) this);
    }

    public f getApiClient() {
        if (apiClient == null)
            throw new IllegalStateException("GameHelper: getApiClient() before setup()");
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.h();
    }

    public boolean isConnecting() {
        return apiClient != null && apiClient.i();
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        if (!apiClient.h() && !apiClient.i())
            apiClient.c();
    }

    public void onStop() {
        apiClient.d();
    }

    public void beginUserInitiatedSignIn() {
        if (apiClient.h()) {
            listener.onSignInSucceeded();
            return;
        }
        userInitiated = true;
        if (resolution != null)
            resolveConnectionResult();
        else
            apiClient.c();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_RESOLVE)
            return;
        userInitiated = false;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getStringExtra(f.EXTRA_ACCOUNT) != null)
                apiClient.b(data.getStringExtra(f.EXTRA_ACCOUNT));
            apiClient.c();
        } else {
            listener.onSignInFailed();
        }
    }

    private void resolveConnectionResult() {
        Intent intent = resolution;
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
        apiClient.c();
    }

    @Override
    public void a(int resultCode, Intent resolution) {
        Log.d(TAG, "GameHelper connection failed: " + resultCode);
        this.resolution = resolution;
        if (userInitiated && resolution != null) {
            resolveConnectionResult();
            return;
        }
        userInitiated = false;
        listener.onSignInFailed();
    }
}
