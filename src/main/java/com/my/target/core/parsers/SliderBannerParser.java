/*
 * Parses one slide by handing its JSON to a BannerParser built from the slot, config and context,
 * then filling gaps from the enclosing slider section.
 */
package com.my.target.core.parsers;

import android.content.Context;

import com.my.target.AdConfig;
import com.my.target.AdSlot;
import com.my.target.core.models.banners.FullscreenBannerData;
import com.my.target.core.models.sections.SliderSection;

import org.json.JSONObject;

/**
 * Reads one slider banner: a fullscreen banner object (see BannerParser). A banner without its own close
 * icon takes the section's.
 */
public final class SliderBannerParser {

    private final SliderSection section;
    private final BannerParser bannerParser;

    private SliderBannerParser(SliderSection section, BannerParser bannerParser) {
        this.section = section;
        this.bannerParser = bannerParser;
    }

    public static SliderBannerParser create(SliderSection section, AdSlot adSlot, AdConfig adConfig, Context context) {
        return new SliderBannerParser(section, BannerParser.create(adSlot, adConfig, context));
    }

    public boolean parseBanner(JSONObject json, FullscreenBannerData banner) {
        // When the shared parser fails, this returns false before the close-icon fallback runs.
        if (!bannerParser.parse(json, banner)) {
            return false;
        }
        // Runs after parsing, so an icon from the banner's own JSON wins over the section's, which
        // may itself be null.
        if (banner.getCloseIcon() == null) {
            banner.setCloseIcon(section.getCloseIcon());
        }
        return true;
    }
}
