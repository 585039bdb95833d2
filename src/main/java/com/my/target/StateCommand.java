package com.my.target;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command to an HTML banner's page: {"command": "pause"} and the like.
 */
public class StateCommand {
    private final String command;

    public StateCommand(String command) {
        this.command = command;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("command", command);
    }
}
