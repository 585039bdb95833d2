// Stand-in for the VK SDK (VKSdk) under its obfuscated name com.vk.sdk.l: a login opens the stand-in login screen
// (an activity started for result with LOGIN_REQUEST_CODE); its result completes (RESULT_OK, data carrying
// EXTRA_USER_ID) or cancels the login. The token lives for the process; trackers hear each change.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.a.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class l {
    public static final int LOGIN_REQUEST_CODE = 10485;
    public static final String LOGIN_ACTION = "com.vk.sdk.LOGIN";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_USER_ID = "user_id";

    private static final List<g> trackers = new ArrayList<g>();
    private static Context context;
    private static int appId;
    private static f token;

    /** customInitialize */
    public static void a(Context ctx, int vkAppId, String apiVersion) {
        context = ctx.getApplicationContext();
        appId = vkAppId;
    }

    /** login */
    public static void a(Activity activity, String... scope) {
        if (context == null) throw new IllegalStateException("VK SDK is not initialized");
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putExtra("client_id", appId);
        intent.putExtra(EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** getAccessToken */
    public static f b() {
        return token;
    }

    /** logout */
    public static void c() {
        setToken(null);
    }

    /** isLoggedIn */
    public static boolean f() {
        return token != null;
    }

    /** onActivityResult: false for a result of another request. */
    public static boolean a(int requestCode, int resultCode, Intent data, h<f> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) return false;
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || userId == null) {
            callback.onError(new c_2(-102, "Login canceled"));
            return true;
        }
        f newToken = new f(UUID.randomUUID().toString(), userId);
        setToken(newToken);
        callback.onResult(newToken);
        return true;
    }

    static synchronized void track(g tracker) {
        if (!trackers.contains(tracker)) trackers.add(tracker);
    }

    private static void setToken(f newToken) {
        f old = token;
        token = newToken;
        List<g> current;
        synchronized (l.class) {
            current = new ArrayList<g>(trackers);
        }
        for (g tracker : current) tracker.onVKAccessTokenChanged(old, newToken);
    }
}
