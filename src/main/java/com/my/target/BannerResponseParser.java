/*
 * Turns a raw ad server response into a BannerSection, reusing the section passed in as
 * baseResponse when there is one. It handles two input shapes: a bundle response, which
 * AdSectionBundle parses, and a JSON object whose section is keyed by the config's format. Either
 * way only the first banner is read. In the JSON path, the banner's type picks the banner data
 * class and the BannerParser call that fills it, and the banner is added only when parsing reports
 * success. The result is null when no base section was given and neither path creates one.
 */
package com.my.target;

import android.content.Context;

import com.my.target.core.models.banners.AdBannerData;
import com.my.target.core.models.banners.BannerData;
import com.my.target.core.models.banners.FullscreenBannerData;
import com.my.target.core.models.banners.HtmlBannerData;
import com.my.target.core.models.sections.BannerSection;
import com.my.target.core.parsers.BannerParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public final class BannerResponseParser extends SectionHandler {
    @Override
    public AdResponse parse(String json, AdSlot adSlot, AdResponse baseResponse, AdConfig adConfig, Context context) {
        JSONObject jsonBanner;
        JSONArray jsonBanners;
        // The cast requires baseResponse to be a BannerSection or null; any other AdResponse type
        // throws ClassCastException.
        BannerSection bannerSection = baseResponse != null ? (BannerSection) baseResponse : null;

        if (SectionHandler.isBundleResponse(json)) {
            // Parsed by the section bundle
            AdSectionBundle bundle = AdSectionBundle.create(adConfig, adSlot, context);
            bundle.parse(json);
            List<Banner> list = bundle.getBanners();
            if (!list.isEmpty()) {
                // A section is created only when the bundle yields at least one banner, so an
                // empty bundle with no base section returns null.
                if (bannerSection == null) bannerSection = BannerSection.newSection();
                // Only the first banner data
                Banner xmlBanner = list.get(0);
                // Wraps the bundle's first banner in an AdBannerData that keeps the source banner,
                // its id and its duration. Only the source's "click" trackers are copied into the
                // new data's stat holder.
                AdBannerData data = AdBannerData.newBanner();
                data.setId(xmlBanner.getId());
                data.setSourceBanner(xmlBanner);
                data.setStyle(1);
                data.setDuration(xmlBanner.getDuration());
                List<Tracker> clicks = xmlBanner.getStatHolder().getTrackers("click");
                for (Tracker tracker : clicks) {
                    data.getStatHolder().addTracker(tracker);
                }

                bannerSection.setExtraData(bundle.getExtraData());
                bannerSection.addBanner(data);
            }
        } else {
            // Parse a Json
            jsonBanner = null;
            // If the JSON cannot be parsed, the base section, or null, is returned unchanged.
            JSONObject jsonWrapper = parseJson(json, context);
            if (jsonWrapper != null) {
                JSONObject jsonSection = jsonWrapper.optJSONObject(adConfig.getFormat());
                if (jsonSection != null) {
                    // The section exists once the format key is present, even when "banners" is
                    // missing or empty, so a non-null section with no banners can be returned.
                    bannerSection = bannerSection != null ? bannerSection : BannerSection.newSection();
                    jsonBanners = jsonSection.optJSONArray("banners");
                    if (jsonBanners != null && jsonBanners.length() > 0) {
                        jsonBanner = jsonBanners.optJSONObject(0);

                        if (jsonBanner != null) {

                            // A missing type becomes "", which matches no case, so the parsed flag
                            // stays false and nothing is added.
                            String bannerType = jsonBanner.optString("type", "");
                            BannerData bannerData = null;
                            boolean banerIsParsed = false;
                            BannerParser bannerParser = BannerParser.create(adSlot, adConfig, context);

                            switch (bannerType) {
                                case "html":
                                    HtmlBannerData hData = HtmlBannerData.newBanner();
                                    bannerData = hData;
                                    // The HTML parse also receives the wrapper's top-level
                                    // "mraid.js" string, which optString turns into "" when it is
                                    // absent.
                                    banerIsParsed = bannerParser.parse(jsonBanner, hData, jsonWrapper.optString("mraid.js"));
                                    // The HTML wrapper is moved from the response onto the
                                    // section, and the rest of the response is stored as raw data
                                    // without that key.
                                    if (jsonWrapper.has("html_wrapper")) {
                                        bannerSection.setHtmlWrapper(jsonWrapper.optString("html_wrapper"));
                                        jsonWrapper.remove("html_wrapper");
                                        bannerSection.setRawData(jsonWrapper);
                                    }
                                    else {
                                        // Without a wrapper, an error report carrying the slot id,
                                        // banner id and slot URL is sent. The flag is then forced
                                        // false, so the HTML banner is dropped but the section is
                                        // still returned.
                                        ErrorReporter rep = ErrorReporter.create("Required field");
                                        rep.setMessage("Section has no HTML_WRAPPER field required for HTML banner");
                                        rep.setSlotId(adConfig.getSlotId());
                                        rep.setBannerId(bannerData.getId());
                                        rep.setUrl(adSlot.getUrl());
                                        rep.send(context);
                                        banerIsParsed = false; // not fail, return banner empty
                                    }
                                    break;
                                // "banner" and "fullscreen" share the same fullscreen data class
                                // and parse call.
                                case "banner":
                                case "fullscreen":
                                    FullscreenBannerData fData = FullscreenBannerData.newBanner();
                                    bannerData = fData;
                                    banerIsParsed = bannerParser.parse(jsonBanner, fData);
                                    break;
                                case "promo":
                                    AdBannerData adBannerData = AdBannerData.newBanner();
                                    bannerData = adBannerData;
                                    banerIsParsed = bannerParser.parse(jsonBanner, adBannerData);
                                    break;
                                // additional data
                                case "additionalData":
                                    // An additionalData entry is read as a slot definition and
                                    // attached to the ad slot rather than the section. The flag
                                    // stays false, so no banner is added for it.
                                    JSONObject adDataObj = jsonBanner;
                                    if (adDataObj != null) {
                                        SlotParser sp = SlotParser.create(adSlot, adConfig, context);
                                        AdSlot slot = sp.parse(adDataObj);
                                        if (slot != null) {
                                            adSlot.addAdditionalSlot(slot);
                                        }
                                    }
                                    break;
                            }
                            // Write on banner data
                            if (banerIsParsed) bannerSection.addBanner(bannerData);
                        }
                    }
                }
            }
        }

        return bannerSection;
    }

    private BannerResponseParser() {
    }

    /**
     * Returns a new parser on each call, because the constructor is private.
     */
    public static SectionHandler<BannerSection> create() {
        return new BannerResponseParser();
    }
}
