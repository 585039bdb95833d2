/*
 * Fires tracking URLs as HTTP GET requests on one background thread and logs only the response
 * code or the failure. All requests share a single-thread executor, so they go out one at a time,
 * in the order send was called.
 */
package com.my.target;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends tracking URLs (GET, answer ignored) off the main thread.
 */
public final class Stats {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Stats() {
    }

    public static void send(final String url, Context context) {
        // Null or empty URLs are dropped before anything is queued.
        if (url == null || url.isEmpty()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // getResponseCode is what actually performs the request; the response body is
                    // never read.
                    Logger.debug("stat " + url + ": " + connection.getResponseCode());
                } catch (Exception e) {
                    // Any failure, such as a malformed URL or a 10 s timeout, is only logged and
                    // does not stop later requests in the queue.
                    Logger.log("stat failed " + url + ": " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    public static void send(List<Tracker> trackers, Context context) {
        // Each tracker's URL is queued as its own request, in list order.
        for (Tracker tracker : trackers) {
            send(tracker.getUrl(), context);
        }
    }
}
