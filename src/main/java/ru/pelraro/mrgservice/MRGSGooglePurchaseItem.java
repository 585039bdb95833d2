/*
 * Wraps a Play Billing SkuDetails object as an MRGSPurchaseItem by copying its price,
 * introductory-offer, type and text fields into the inherited fields when the object is built. The
 * raw JSON is also parsed into a map so that an optional purchase token and a nested developer
 * payload can be read from it. Items come from either an existing SkuDetails or its JSON string,
 * and the wrapped SkuDetails stays available to billing code.
 */
package ru.pelraro.mrgservice;

import android.annotation.SuppressLint;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;

import org.json.JSONException;

import ru.pelraro.mrgservice.utils.MRGSStringUtils;

class MRGSGooglePurchaseItem extends MRGSPurchaseItem {

    private final SkuDetails skuDetails;

    @SuppressLint("WrongConstant")
    private MRGSGooglePurchaseItem(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;

        rawPurchaseInfo = skuDetails.getOriginalJson();
        dictionary = MRGSJson.mapWithString(rawPurchaseInfo);
        sku = skuDetails.getSku();
        originalPrice = skuDetails.getOriginalPrice();
        originalPriceMicros = Long.toString(skuDetails.getOriginalPriceAmountMicros());
        introductoryPrice = skuDetails.getIntroductoryPrice();
        introductoryPeriod = skuDetails.getIntroductoryPricePeriod();
        introductoryPriceCycles = skuDetails.getIntroductoryPriceCycles();
        introductoryPriceMicros = Long.toString(skuDetails.getIntroductoryPriceAmountMicros());
        price = skuDetails.getPrice();
        type = skuDetails.getType();
        title = skuDetails.getTitle();
        description = skuDetails.getDescription();

        // Both keys are optional; when they are absent or the JSON did not parse, purchaseToken,
        // developerPayload and userId keep their inherited values.
        if (dictionary != null && dictionary.containsKey("purchaseToken")) {
            purchaseToken = (String) dictionary.valueForKey("purchaseToken");
        }

        if (dictionary != null && dictionary.containsKey("developerPayload")) {
            // The developerPayload entry is itself a JSON string, so it is parsed a second time.
            // The developerPayload and userId fields are read from that inner object.
            MRGSMap developerPayload = MRGSJson.mapWithString((String) dictionary.valueForKey("developerPayload"));
            if (developerPayload != null) {
                this.developerPayload = (String) developerPayload.objectForKey("developerPayload");
                this.userId = (String) developerPayload.objectForKey("userId");
            }
        }
    }

    static MRGSGooglePurchaseItem fromGoogleDetails(SkuDetails details) {
        return new MRGSGooglePurchaseItem(details);
    }

    /**
     * Returns null instead of throwing when the string is not valid SkuDetails JSON. The parse
     * error is logged, so callers must null-check the result.
     */
    static MRGSGooglePurchaseItem fromJson(String json) {
        try {
            SkuDetails details = new SkuDetails(json);
            return new MRGSGooglePurchaseItem(details);
        } catch (JSONException error) {
            MRGSLog.error("Can not create MRGSGooglePurchaseItem from json", error);
        }
        return null;
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    /**
     * True only when the introductory price, period and micros strings are all non-empty by
     * MRGSStringUtils.isEmpty.
     */
    public boolean hasIntroductoryPrice() {
        return !MRGSStringUtils.isEmpty(introductoryPrice)
               && !MRGSStringUtils.isEmpty(introductoryPeriod)
               && !MRGSStringUtils.isEmpty(introductoryPriceMicros);
    }
}
