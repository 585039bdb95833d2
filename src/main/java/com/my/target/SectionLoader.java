/*
 * The asynchronous load runs the synchronous one on a single shared daemon thread, so loads from
 * every SectionLoader run one at a time in submission order, and posts the outcome to the main
 * looper. The synchronous load builds the slot address from the ad host, the slot id and a sorted
 * query of fingerprint values plus the format. It then fetches and parses the main slot, and feeds
 * each additional slot's response to the same handler with the section so far as base. A failed
 * fetch keeps the previous section, and whatever the parser's process returns is the result.
 */
package com.my.target;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one slot's section: requests it from the ad host with the device parameters, parses it with the
 * handler (following the slots it adds once), and hands it to the parser, which may reject it.
 */
public abstract class SectionLoader<T extends AdResponse> {

    /**
     * A daemon thread does not keep the process alive, and a single thread means a slow request
     * delays every queued load.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "section-loader");
        thread.setDaemon(true);
        return thread;
    });

    private final Params<T> params;
    private final AdConfig adConfig;

    protected SectionLoader(Params<T> params, AdConfig adConfig) {
        this.params = params;
        this.adConfig = adConfig;
    }

    /**
     * Loads on a background thread and hands the section, or null, to the listener on the main thread.
     */
    public final void load(Context context, final Listener<T> listener) {
        // The queued task holds the application context rather than the caller's, so an Activity
        // passed in is not kept reachable.
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            T result = null;
            try {
                result = load(appContext);
            } catch (RuntimeException e) {
                Logger.log("Section loading failed: " + e);
            }
            final T section = result;
            // The listener always runs on the main thread, even for a null section.
            handler.post(() -> listener.onResult(section));
        });
    }

    /**
     * Loads in the calling thread, which should not be the main one. Null when there is no ad.
     */
    public final T load(Context context) {
        SettingsHolder settings = params.getSettings();
        String host = settings.getAdHost(context);
        if (host == null) {
            Logger.log("No ad host set");
            return null;
        }
        if (!params.isCacheDisabled()) {
            DiskCache.open(context);
        }
        FingerprintDataProvider fingerprint = FingerprintDataProvider.getInstance();
        fingerprint.collectData(context);
        // A TreeMap sorts the keys, so the query order is the same on every request. The format is
        // put last, so it replaces any fingerprint value under that key.
        Map<String, String> query = new TreeMap<>();
        fingerprint.copyTo(query);
        query.put("format", adConfig.getFormat());
        // The host already ends with "/", so a host H and slot 42 give H followed by mobile/42/
        // and the sorted query.
        Uri.Builder uri = Uri.parse(host + "mobile/" + adConfig.getSlotId() + "/").buildUpon();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            uri.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        AdSlot adSlot = AdSlot.newSlot(uri.build().toString());

        SectionHandler<T> handler = params.getHandler();
        T section = parse(handler, adSlot, null, context);
        // This is walked after the main parse, so slots added by the handler are seen. Only the
        // main slot's list is read, so slots added while parsing an additional slot are not
        // followed.
        for (AdSlot additionalSlot : adSlot.getAdditionalSlots()) {
            section = parse(handler, additionalSlot, section, context);
        }
        if (section == null) {
            Logger.log("No section for slot " + adConfig.getSlotId());
            return null;
        }
        // The parser may still reject the section and return null.
        return params.getParser().process(section, adConfig, context);
    }

    private T parse(SectionHandler<T> handler, AdSlot adSlot, T base, Context context) {
        byte[] body = fetch(adSlot.getUrl());
        if (body == null) {
            // A failed fetch returns the base unchanged, so a failing additional slot keeps what
            // earlier slots produced; for the main slot the base is null.
            return base;
        }
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return handler.parse(new String(body, StandardCharsets.UTF_8), adSlot, base, adConfig, context);
    }

    /**
     * The body of a GET request, or null when it fails or does not answer 200.
     */
    static byte[] fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each blocking read can wait up to 10 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request and waits for the status line.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.log("Request " + url + " answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The loop ends when read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException | ClassCastException e) {
            Logger.log("Request " + url + " failed: " + e);
            return null;
        } finally {
            // The connection is released on every path, including the early return for a status
            // other than 200.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Supplies the handler, parser, settings and cache switch that the synchronous load uses.
     */
    public interface Params<T extends AdResponse> {
        SectionHandler<T> getHandler();

        SectionParser<T> getParser();

        SettingsHolder getSettings();

        boolean isCacheDisabled();
    }

    public interface Options {
    }

    public interface Listener<T extends AdResponse> {
        /**
         * Receives null when there is no ad or the load failed.
         */
        void onResult(T section);
    }
}
