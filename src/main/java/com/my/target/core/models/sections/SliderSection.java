/*
 * Collects the full-screen banners of a slider, together with the colours and close icon that
 * SliderView applies to the whole slider. Banners keep their insertion order, which is their page
 * order in the view. The slider banner parser copies the section's close icon into any banner
 * lacking its own. Colours are Android ARGB ints.
 */
package com.my.target.core.models.sections;

import com.my.target.AdResponse;
import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.FullscreenBannerData;

import java.util.ArrayList;
import java.util.List;

/**
 * A slider section: its banners, its colours and its close icon.
 */
public final class SliderSection extends AdResponse {

    private final List<FullscreenBannerData> banners = new ArrayList<>();
    private ImageData closeIcon;
    /**
     * Defaults used when no setter is called: an opaque black background, opaque grey markers, and
     * opaque white for the marker of the current page.
     */
    private int backgroundColor = 0xFF000000;
    private int markerColor = 0xFF888888;
    private int activeMarkerColor = 0xFFFFFFFF;

    public static SliderSection newSection() {
        return new SliderSection();
    }

    public void addBanner(FullscreenBannerData banner) {
        banners.add(banner);
    }

    /**
     * Neither FullscreenBannerData nor BannerData overrides equals, so this removes by identity; a
     * banner not in the list leaves it unchanged.
     */
    public void removeBanner(FullscreenBannerData banner) {
        banners.remove(banner);
    }

    /**
     * Returns the live list; SliderView keeps this same reference, so later adds or removes change
     * what its adapter reads.
     */
    public List<FullscreenBannerData> getBanners() {
        return banners;
    }

    public int getBannersCount() {
        return banners.size();
    }

    public ImageData getCloseIcon() {
        return closeIcon;
    }

    public void setCloseIcon(ImageData closeIcon) {
        this.closeIcon = closeIcon;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getMarkerColor() {
        return markerColor;
    }

    public void setMarkerColor(int markerColor) {
        this.markerColor = markerColor;
    }

    public int getActiveMarkerColor() {
        return activeMarkerColor;
    }

    public void setActiveMarkerColor(int activeMarkerColor) {
        this.activeMarkerColor = activeMarkerColor;
    }
}
