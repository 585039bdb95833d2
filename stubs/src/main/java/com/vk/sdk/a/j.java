// Stand-in for the VK SDK's API request (VKRequest) under its obfuscated name com.vk.sdk.a.j: requests are answered
// asynchronously on the main thread from the stand-in's own data (STORE: "users" holds {id, photo_100} objects,
// "friends/<userId>" friend ids, "likes/<type><owner>_<item>" and "reposts/<object>" the users who liked/reposted).
package com.vk.sdk.a;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.f;
import com.vk.sdk.l;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class j {
    /** VKRequestListener */
    public static abstract class b_2 {
        public void onComplete(k response) {
        }

        public void attemptFailed(j request, int attemptNumber, int totalAttempts) {
        }

        public void onError(c_2 error) {
        }
    }

    public static final Map<String, JSONArray> STORE = new HashMap<String, JSONArray>();

    private final String method;
    private final d params;

    public j(String method, d params) {
        this.method = method;
        this.params = params == null ? new d() : params;
    }

    public static synchronized JSONArray edge(String key) {
        JSONArray items = STORE.get(key);
        if (items == null) {
            items = new JSONArray();
            STORE.put(key, items);
        }
        return items;
    }

    /** executeWithListener */
    public void a(final b_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                f token = l.b();
                if (token == null) {
                    listener.onError(new c_2(5, "User authorization failed"));
                    return;
                }
                try {
                    VKList<VKApiUser> model = new VKList<VKApiUser>();
                    Object answer = answer(token.d, model);
                    if (answer instanceof c_2) {
                        listener.onError((c_2) answer);
                    } else {
                        listener.onComplete(new k(new JSONObject().put("response", answer), model));
                    }
                } catch (JSONException e) {
                    listener.onError(new c_2(1, e.getMessage()));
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
                        apiUser.c = user.getInt("id");
                        apiUser.k = user.optString("photo_100");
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
                return new c_2(100, "One of the parameters specified was missing or invalid: object is undefined");
            }
            JSONArray reposts = edge("reposts/" + object);
            reposts.put(userId);
            return new JSONObject().put("success", 1).put("reposts_count", reposts.length());
        }
        return new c_2(3, "Unknown method passed: " + method);
    }
}
