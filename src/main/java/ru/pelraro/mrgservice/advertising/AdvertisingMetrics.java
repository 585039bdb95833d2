package ru.pelraro.mrgservice.advertising;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSTransferManager;

/**
 * Reports campaign failures to the MRGS server.
 */
public class AdvertisingMetrics {
    public static void contentLoadingError(String campaignId) {
        MRGSMap get = new MRGSMap();
        get.put("action", "AdvertisingContentError");
        MRGSMap post = new MRGSMap();
        post.put("campaign_id", campaignId);
        MRGSMap request = new MRGSMap();
        request.put("GET", get);
        request.put("POST", post);
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
