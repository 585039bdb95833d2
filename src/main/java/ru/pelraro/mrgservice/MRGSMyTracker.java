/*
 * A process-wide holder of a flag saying whether purchase tracking is on, guarded by the class
 * lock. init replaces the instance on every call. trackPurchaseEvent queues the purchase under
 * "TrackPurchase" without reading the flag itself.
 */
package ru.pelraro.mrgservice;

/**
 * Purchase tracking, on when the options file has a "MyTracker" entry.
 */
public class MRGSMyTracker {
    static final String SDK_NAME = "MyTracker";
    private static MRGSMyTracker instance;

    private final boolean enabled;

    private MRGSMyTracker(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Null until MRGService has started.
     */
    public static synchronized MRGSMyTracker getInstance() {
        return instance;
    }

    /**
     * Synchronized like getInstance, so a reader sees either null or the fully built instance.
     */
    static synchronized void init(boolean enabled) {
        instance = new MRGSMyTracker(enabled);
    }

    public boolean isEnable() {
        return enabled;
    }

    public void trackPurchaseEvent(String skuDetails, String purchaseData, String signature) {
        MRGSMap post = new MRGSMap();
        post.put("skuDetails", skuDetails);
        post.put("purchaseData", purchaseData);
        post.put("signature", signature);
        MRGSTransferManager.addToSendingBuffer(MRGSTransferManager.request("TrackPurchase", post));
    }
}
