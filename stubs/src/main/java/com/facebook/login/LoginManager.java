// Stand-in for the Facebook SDK's LoginManager: a login opens the stand-in login screen (an activity started for
// result with LOGIN_REQUEST_CODE); its result completes (RESULT_OK, data carrying EXTRA_USER_ID) or cancels the login.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";

    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<CallbackManager, FacebookCallback<LoginResult>>();
    private final Set<String> requestedPermissions = new LinkedHashSet<String>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        // Requested permissions pile up across login attempts until a result clears them.
        requestedPermissions.addAll(permissions);
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(requestedPermissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Only the current token is cleared; the SDK's logOut also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Called by the CallbackManager with the login screen's result. */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) return false;
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (resultCode == Activity.RESULT_CANCELED) {
            requestedPermissions.clear();
            if (callback != null) callback.onCancel();
            return true;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || userId == null) {
            requestedPermissions.clear();
            if (callback != null) callback.onError(new FacebookException("Login failed: no user in the login result"));
            return true;
        }
        // Every requested permission is granted, whereas in the SDK the user can decline some and
        // the result reports them as declined.
        Set<String> granted = new LinkedHashSet<String>(requestedPermissions);
        AccessToken old = AccessToken.getCurrentAccessToken();
        if (old != null && old.getUserId().equals(userId)) granted.addAll(old.getPermissions());
        requestedPermissions.clear();
        // The token string is a random UUID made here, not one issued by Facebook.
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId, granted);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) callback.onSuccess(new LoginResult(token));
        return true;
    }
}
