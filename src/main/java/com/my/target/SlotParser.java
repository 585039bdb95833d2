package com.my.target;

import android.content.Context;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads a further request ("additionalData": {"url": ...}) of a section; a relative address is taken from the slot's.
 */
public final class SlotParser {

    private final AdSlot adSlot;

    private SlotParser(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public static SlotParser create(AdSlot adSlot, AdConfig adConfig, Context context) {
        return new SlotParser(adSlot);
    }

    public AdSlot parse(JSONObject json) {
        String url = json.optString("url", "");
        if (url.isEmpty()) {
            Logger.log("additionalData without url");
            return null;
        }
        try {
            // Both the base url and the joined url can throw here, so a bad slot url also yields
            // null.
            return AdSlot.newSlot(new URL(new URL(adSlot.getUrl()), url).toString());
        } catch (MalformedURLException e) {
            Logger.log("Bad additionalData url " + url);
            return null;
        }
    }
}
