/*
 * Packs one metric event into an MRGSMap and queues it through MRGSTransferManager under the
 * "Metrics" request name.
 */
package ru.pelraro.mrgservice;

/**
 * The game's metrics, each sent to the server.
 */
public class MRGSMetrics {
    public static void addMetric(int metricId, int value, int level, int objectId) {
        MRGSMap post = new MRGSMap();
        post.put("metricId", metricId);
        post.put("value", value);
        post.put("level", level);
        post.put("objectId", objectId);
        // Epoch time in whole seconds; the long division truncates, so 1500 ms gives 1.
        post.put("time", System.currentTimeMillis() / 1000);
        MRGSTransferManager.addToSendingBuffer(MRGSTransferManager.request("Metrics", post));
    }
}
