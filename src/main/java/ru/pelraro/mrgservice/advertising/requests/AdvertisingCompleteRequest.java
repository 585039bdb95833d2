package ru.pelraro.mrgservice.advertising.requests;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * The request that counts a campaign as shown, on its own or as a slide of a slider.
 */
public class AdvertisingCompleteRequest {
    public static MRGSMap createRequest(String campaignId, Optional<String> sliderId, boolean skipped, String payload) {
        MRGSMap post = new MRGSMap();
        post.put("campaign_id", campaignId);
        if (sliderId.isPresent()) {
            post.put("slider_id", sliderId.get());
        }
        post.put("skipped", skipped);
        post.put("payload", payload);
        return MRGSTransferManager.request("AdvertisingComplete", post);
    }

    public static MRGSMap createRequest(String campaignId, Optional<String> sliderId) {
        return createRequest(campaignId, sliderId, false, "");
    }
}
