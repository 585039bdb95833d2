package com.my.target;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the page in full screen with the screen's orientation; the format is optional.
 */
public final class FullscreenCommand extends StateCommand {
    private final String format;
    private final int orientation;

    public FullscreenCommand(String command, String format, int orientation) {
        super(command);
        this.format = format;
        this.orientation = orientation;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson().put("orientation", orientation);
        if (format != null) {
            json.put("format", format);
        }
        return json;
    }
}
