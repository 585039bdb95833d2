// Stand-in for the Facebook SDK's AppInviteDialog: an invite sent by the current user goes to the stand-in graph
// under "<userId>/app_invites".
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.share.model.AppInviteContent;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInviteDialog {
    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        try {
            GraphRequest.edge((token == null ? "anonymous" : token.getUserId()) + "/app_invites")
                    .put(new JSONObject().put("applink_url", content.getApplinkUrl()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
