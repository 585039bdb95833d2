/*
 * Turns JSON text into a SliderSection for one ad format. It reads the object keyed by adConfig's
 * format and applies optional settings: a close icon and three colors. It then parses each entry
 * of the banners array into a FullscreenBannerData with SliderBannerParser and keeps only those
 * that parse. The section is returned when it holds at least one banner; otherwise, or when the
 * JSON, the format slot or the banners array is missing, the result is null.
 */
package com.my.target;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SliderAdParser extends SectionHandler {

    private SliderAdParser() {
    }

    public static SectionHandler<com.my.target.core.models.sections.SliderSection> create() {
        return new SliderAdParser();
    }

    @Override
    public AdResponse parse(final String source, AdSlot adSlot, AdResponse response, AdConfig adConfig, Context context) {
        com.my.target.core.models.sections.SliderSection section = (com.my.target.core.models.sections.SliderSection) response;

        JSONObject jSlots = parseJson(source, context);
        if (jSlots == null) {
            return null;
        }

        // Only the slot keyed by the configured format is read; other keys are ignored.
        JSONObject jSlot = jSlots.optJSONObject(adConfig.getFormat());
        if (jSlot == null) {
            return null;
        }

        // A section passed in is filled further, and a new one is made only when none is given.
        if (section == null) {
            section = com.my.target.core.models.sections.SliderSection.newSection();
        }

        com.my.target.core.parsers.ParserSetup.init();
        JSONObject settingsJson = jSlot.optJSONObject("settings");
        if (settingsJson != null) {

            String closeIconHd = settingsJson.optString("close_icon_hd", "");
            // A missing or empty close_icon_hd leaves the current close icon unchanged.
            if (!TextUtils.isEmpty(closeIconHd)) {
                section.setCloseIcon(com.my.target.common.models.ImageData.fromUrl(closeIconHd));
            }
            // Each color is parsed with the section's current value as the default.
            section.setBackgroundColor(JsonUtils.parseColor(settingsJson, "backgroundColor", section.getBackgroundColor()));
            section.setMarkerColor(JsonUtils.parseColor(settingsJson, "markerColor", section.getMarkerColor()));
            section.setActiveMarkerColor(JsonUtils.parseColor(settingsJson, "activeMarkerColor", section.getActiveMarkerColor()));
        }

        JSONArray jBanners = jSlot.optJSONArray("banners");
        // Settings were already applied, so a null return here can still leave a passed-in section
        // modified.
        if (jBanners == null || jBanners.length() <= 0) {
            return null;
        }

        com.my.target.core.parsers.SliderBannerParser bannerParser = com.my.target.core.parsers.SliderBannerParser.create(section, adSlot, adConfig, context);
        JSONObject bannerJson;
        com.my.target.core.models.banners.FullscreenBannerData bannerData;
        for (int i = 0; i < jBanners.length(); i++) {
            // Entries that are not objects are skipped, and a banner is added only when
            // parseBanner returns true.
            bannerJson = jBanners.optJSONObject(i);
            if (bannerJson != null) {
                bannerData = com.my.target.core.models.banners.FullscreenBannerData.newBanner();
                if (bannerParser.parseBanner(bannerJson, bannerData)) {
                    section.addBanner(bannerData);
                }
            }
        }

        // Banners already held by a passed-in section count here too.
        if (section.getBannersCount() > 0) {
            return section;
        }

        return null;
    }

}
