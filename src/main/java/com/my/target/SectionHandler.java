package com.my.target;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a response of the ad host into a section.
 */
public abstract class SectionHandler<T extends AdResponse> {

    /**
     * Parses the response; a non-null base section is extended. Null when there is no section.
     */
    public abstract T parse(String json, AdSlot adSlot, T base, AdConfig adConfig, Context context);

    /**
     * Bundle responses are XML, the others JSON.
     */
    public static boolean isBundleResponse(String response) {
        return response != null && response.trim().startsWith("<");
    }

    public JSONObject parseJson(String json, Context context) {
        if (json == null || json.trim().isEmpty()) {
            Logger.log("Empty response");
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Logger.log("Response is not JSON: " + e.getMessage());
            return null;
        }
    }
}
