// Stand-in for the VK SDK's VKSdk: a login opens the stand-in login screen (an activity started for result with
// LOGIN_REQUEST_CODE); its result completes (RESULT_OK, data carrying EXTRA_USER_ID) or cancels the login. The token
// lives for the process; trackers hear each change.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VKSdk {
    public static final int LOGIN_REQUEST_CODE = 10485;
    public static final String LOGIN_ACTION = "com.vk.sdk.LOGIN";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_USER_ID = "user_id";

    private static final List<VKAccessTokenTracker> trackers = new ArrayList<VKAccessTokenTracker>();
    private static Context context;
    private static int appId;
    private static VKAccessToken token;

    public static void customInitialize(Context ctx, int vkAppId, String apiVersion) {
        context = ctx.getApplicationContext();
        appId = vkAppId;
    }

    public static void login(Activity activity, String... scope) {
        if (context == null) throw new IllegalStateException("VK SDK is not initialized");
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putExtra("client_id", appId);
        intent.putExtra(EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public static VKAccessToken getAccessToken() {
        return token;
    }

    public static void logout() {
        setToken(null);
    }

    public static boolean isLoggedIn() {
        return token != null;
    }

    /** False for a result of another request. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) return false;
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || userId == null) {
            callback.onError(new VKError(-102, "Login canceled"));
            return true;
        }
        VKAccessToken newToken = new VKAccessToken(UUID.randomUUID().toString(), userId);
        setToken(newToken);
        callback.onResult(newToken);
        return true;
    }

    static synchronized void track(VKAccessTokenTracker tracker) {
        if (!trackers.contains(tracker)) trackers.add(tracker);
    }

    private static void setToken(VKAccessToken newToken) {
        VKAccessToken old = token;
        token = newToken;
        List<VKAccessTokenTracker> current;
        synchronized (VKSdk.class) {
            current = new ArrayList<VKAccessTokenTracker>(trackers);
        }
        for (VKAccessTokenTracker tracker : current) tracker.onVKAccessTokenChanged(old, newToken);
    }
}
