/*
 * Builds an AdvertisingClick request, through MRGSTransferManager.request, whose post body carries
 * the campaign id and the user agent.
 */
package ru.pelraro.mrgservice.advertising.requests;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSTransferManager;

/**
 * The request that counts a click on a campaign.
 */
public class AdvertisingClickAction {
    public static MRGSMap createRequest(String campaignId, String userAgent) {
        MRGSMap post = new MRGSMap();
        post.put("campaign_id", campaignId);
        post.put("user_agent", userAgent);
        return MRGSTransferManager.request("AdvertisingClick", post);
    }
}
