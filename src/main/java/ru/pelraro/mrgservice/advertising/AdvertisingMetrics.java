package ru.pelraro.mrgservice.advertising;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.advertising.requests.AdvertisingCompleteRequest;

/**
 * Reports campaign failures to the MRGS server.
 */
public class AdvertisingMetrics {
    public static void contentLoadingError(String campaignId) {
        MRGSMap post = new MRGSMap();
        post.put("campaign_id", campaignId);
        MRGSTransferManager.addToSendingBuffer(AdvertisingCompleteRequest.request("AdvertisingContentError", post));
    }
}
