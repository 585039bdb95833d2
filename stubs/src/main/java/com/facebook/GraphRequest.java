// Stand-in for the Facebook SDK's GraphRequest: requests are answered asynchronously on the main thread from the
// stand-in's own graph (GRAPH: path -> list of items, e.g. "<userId>/friends", "<userId>/feed", "<objectId>/likes").
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** The stand-in's graph: each edge path holds the items posted to it. */
    public static final Map<String, JSONArray> GRAPH = new HashMap<String, JSONArray>();

    private static int lastId;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static synchronized JSONArray edge(String path) {
        JSONArray items = GRAPH.get(path);
        if (items == null) {
            items = new JSONArray();
            GRAPH.put(path, items);
        }
        return items;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread with no network call; the SDK sends the request from a
                // background thread.
                GraphResponse response = execute();
                if (callback != null) callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return error(2500, "An active access token must be used to query information about the current user.");
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        if (path.equals("me") || path.startsWith("me/")) {
            path = accessToken.getUserId() + path.substring(2);
        }
        try {
            if (httpMethod == HttpMethod.GET) {
                if (path.indexOf('/') < 0) {
                    // Only the id comes back, whatever fields were asked for, unlike the Graph
                    // API.
                    return new GraphResponse(new JSONObject().put("id", path), null);
                }
                return new GraphResponse(new JSONObject().put("data", edge(path)), null);
            }
            if (!accessToken.getPermissions().contains("publish_actions")) {
                return error(200, "(#200) The user hasn't authorized the application to perform this action");
            }
            JSONObject item = new JSONObject().put("from", accessToken.getUserId());
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                // A byte array, such as photo data, is kept as its length, for example 2048; the
                // SDK uploads the bytes.
                item.put(key, value instanceof byte[] ? (Object) ((byte[]) value).length : value);
            }
            JSONArray items = edge(path);
            synchronized (GraphRequest.class) {
                item.put("id", accessToken.getUserId() + "_" + (++lastId));
                items.put(item);
            }
            if (path.endsWith("/likes")) {
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
            return new GraphResponse(new JSONObject().put("id", item.getString("id")), null);
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message, null));
    }
}
