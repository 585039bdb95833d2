package com.my.target.core.models.sections;

import com.my.target.AdResponse;
import com.my.target.core.models.banners.BannerData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of single-banner formats (html, fullscreen, promo) with the HTML wrapper and raw data of an html section.
 */
public final class BannerSection extends AdResponse {

    private final List<BannerData> banners = new ArrayList<>();
    private String htmlWrapper;
    private JSONObject rawData;
    private String extraData;

    public static BannerSection newSection() {
        return new BannerSection();
    }

    public void addBanner(BannerData banner) {
        banners.add(banner);
    }

    /**
     * The first banner, or null when the section has none.
     */
    public BannerData getBanner() {
        return banners.isEmpty() ? null : banners.get(0);
    }

    public int getBannersCount() {
        return banners.size();
    }

    public String getHtmlWrapper() {
        return htmlWrapper;
    }

    public void setHtmlWrapper(String htmlWrapper) {
        this.htmlWrapper = htmlWrapper;
    }

    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
