/*
 * Queues an AdvertisingContentError request with the campaign id; the transfer manager sends it
 * with the app's id, the current user and the signature.
 */
package ru.pelraro.mrgservice.advertising;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSTransferManager;

/**
 * Reports campaign failures to the MRGS server.
 */
public class AdvertisingMetrics {
    public static void contentLoadingError(String campaignId) {
        MRGSMap post = new MRGSMap();
        post.put("campaign_id", campaignId);
        MRGSTransferManager.addToSendingBuffer(MRGSTransferManager.request("AdvertisingContentError", post));
    }
}
