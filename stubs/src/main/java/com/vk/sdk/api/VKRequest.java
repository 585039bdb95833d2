// Stand-in for the VK SDK's VKRequest: requests are answered asynchronously on the main thread from the stand-in's
// own data (STORE: "users" holds {id, photo_100} objects, "friends/<userId>" friend ids, "likes/<type><owner>_<item>"
// and "reposts/<object>" the users who liked/reposted).
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class VKRequest {
    public static abstract class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        public void onError(VKError error) {
        }
    }

    public static final Map<String, JSONArray> STORE = new HashMap<String, JSONArray>();

    private final String method;
    private final VKParameters params;

    public VKRequest(String method, VKParameters params) {
        this.method = method;
        this.params = params == null ? new VKParameters() : params;
    }

    public static synchronized JSONArray edge(String key) {
        JSONArray items = STORE.get(key);
        if (items == null) {
            items = new JSONArray();
            STORE.put(key, items);
        }
        return items;
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VKAccessToken token = VKSdk.getAccessToken();
                if (token == null) {
                    listener.onError(new VKError(5, "User authorization failed"));
                    return;
                }
                try {
                    VKList<VKApiUser> model = new VKList<VKApiUser>();
                    Object answer = answer(token.userId, model);
                    if (answer instanceof VKError) {
                        listener.onError((VKError) answer);
                    } else {
                        listener.onComplete(new VKResponse(new JSONObject().put("response", answer), model));
                    }
                } catch (JSONException e) {
                    listener.onError(new VKError(1, e.getMessage()));
                }
            }
        });
    }

    private Object answer(String userId, VKList<VKApiUser> model) throws JSONException {
        if (method.equals("friends.get")) {
            return edge("friends/" + userId);
        }
        if (method.equals("users.get")) {
            JSONArray found = new JSONArray();
            JSONArray users = edge("users");
            for (String id : String.valueOf(params.get("user_ids")).split(",")) {
                for (int i = 0; i < users.length(); ++i) {
                    JSONObject user = users.getJSONObject(i);
                    if (user.getString("id").equals(id.trim())) {
                        found.put(user);
                        VKApiUser apiUser = new VKApiUser();
                        apiUser.id = user.getInt("id");
                        apiUser.photo_100 = user.optString("photo_100");
                        model.add(apiUser);
                    }
                }
            }
            return found;
        }
        if (method.equals("likes.add")) {
            JSONArray likes = edge("likes/" + params.get("type") + params.get("owner_id") + "_" + params.get("item_id"));
            likes.put(userId);
            return new JSONObject().put("likes", likes.length());
        }
        if (method.equals("wall.repost")) {
            Object object = params.get("object");
            if (object == null || String.valueOf(object).isEmpty()) {
                return new VKError(100, "One of the parameters specified was missing or invalid: object is undefined");
            }
            JSONArray reposts = edge("reposts/" + object);
            reposts.put(userId);
            return new JSONObject().put("success", 1).put("reposts_count", reposts.length());
        }
        return new VKError(3, "Unknown method passed: " + method);
    }
}
