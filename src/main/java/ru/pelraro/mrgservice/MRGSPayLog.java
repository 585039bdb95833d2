package ru.pelraro.mrgservice;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of the purchase in flight, sent to the server when it fails.
 */
public class MRGSPayLog {
    private static final MRGSPayLog INSTANCE = new MRGSPayLog();

    private final List<String> lines = new ArrayList<>();

    public static MRGSPayLog instance() {
        return INSTANCE;
    }

    public static void log(String tag, String message) {
        INSTANCE.add(tag + ": " + message);
    }

    public static void log(String tag, String message, MRGSPurchaseItem item) {
        INSTANCE.add(tag + ": " + message + (item == null ? "" : " [" + item.sku + "]"));
    }

    private synchronized void add(String line) {
        MRGSLog.vp("MRGSPayLog " + line);
        lines.add(line);
    }

    /**
     * Sends the log with the error text, then starts it afresh.
     */
    public void sendToServer(String error) {
        MRGSList log = new MRGSList();
        synchronized (this) {
            log.addAll(lines);
            lines.clear();
        }
        MRGSMap post = new MRGSMap();
        post.put("error", error);
        post.put("log", log);
        MRGSTransferManager.addToSendingBuffer(MRGSTransferManager.request("PayLog", post));
    }

    public synchronized void clear() {
        lines.clear();
    }
}
