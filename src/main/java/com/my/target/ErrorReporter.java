/*
 * Builds an error report from the values set on one reporter and posts it as JSON to the ad host's
 * error path. The report is assembled and logged on the caller's thread. Only the network request
 * runs on a shared single background thread, so reports leave one at a time in the order they were
 * sent. Without an ad host, the report is only logged.
 */
package com.my.target;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends an error report to the ad host ("error/", JSON by POST) on a background thread.
 */
public final class ErrorReporter {

    /**
     * A daemon thread, so queued reports do not keep the process alive.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "error-reporter");
        thread.setDaemon(true);
        return thread;
    });

    private final String name;
    private String message;
    private int slotId;
    private String bannerId;
    private String url;
    private String adType;

    private ErrorReporter(String name) {
        this.name = name;
    }

    public static ErrorReporter create(String name) {
        return new ErrorReporter(name);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void send(Context context) {
        final String host = SettingsHolder.getInstance().getAdHost(context);
        final JSONObject report = new JSONObject();
        try {
            // org.json drops a key whose value is null, so unset ids and texts are absent from the
            // report; the slot is always present and is 0 when unset.
            report.put("name", name).put("message", message).put("slot", slotId)
                    .put("bannerId", bannerId).put("url", url).put("adType", adType);
        } catch (JSONException e) {
            return;
        }
        Logger.log("Error report: " + report);
        if (host == null) {
            return;
        }
        // The report is built before it is queued, so setters called after send do not change it.
        SENDER.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(host + "error/").openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(report.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Reading the response code makes the request complete; the response body is not
                // read.
                connection.getResponseCode();
            } catch (IOException e) {
                Logger.log("Error report not sent: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
