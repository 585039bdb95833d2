package ru.pelraro.mrgservice.advertising.requests;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSTransferManager;

/**
 * The request that counts a slider ("roller") as opened.
 */
public class AdvertisingShowRollerRequest {
    public static MRGSMap createRequest(String sliderId) {
        MRGSMap post = new MRGSMap();
        post.put("slider_id", sliderId);
        return MRGSTransferManager.request("AdvertisingShowRoller", post);
    }
}
