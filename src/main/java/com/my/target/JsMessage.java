package com.my.target;

import org.json.JSONObject;

/**
 * A message from an HTML banner's page: {"type": "onReady"} and the like.
 */
public class JsMessage {
    private final String type;

    JsMessage(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Builds the message of the type named in the JSON, or null without a type.
     */
    public static JsMessage parse(JSONObject json) {
        String type = json.optString("type", "");
        switch (type) {
            case "":
                return null;
            case "onError":
            case "onAdError":
                return new JsErrorMessage(type, json.optString("message", null));
            case "onAdClick":
                return new ClickMessage(type, json.optString("url", null));
            case "onStat":
                return new StatMessage(type, json.optString("url", null));
            default:
                return new JsMessage(type);
        }
    }
}
