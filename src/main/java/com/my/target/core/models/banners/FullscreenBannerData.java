/*
 * Keeps every image a full-screen banner offers, one list per orientation, plus one chosen image
 * per orientation. The parser fills the two lists through the add methods. The optimal fields
 * start null until their setters are called. The slider view reads only the optimal fields,
 * falling back to the other orientation when one is null or has no bitmap.
 */
package com.my.target.core.models.banners;

import com.my.target.common.models.ImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen image banner with images for each orientation and the one chosen for each.
 */
public final class FullscreenBannerData extends BannerData {

    private final List<ImageData> portraitImages = new ArrayList<>();
    private final List<ImageData> landscapeImages = new ArrayList<>();
    private ImageData optimalPortraitImage;
    private ImageData optimalLandscapeImage;

    public static FullscreenBannerData newBanner() {
        return new FullscreenBannerData();
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up here; BannerParser
     * checks it for emptiness after adding.
     */
    public List<ImageData> getPortraitImages() {
        return portraitImages;
    }

    public void addPortraitImage(ImageData image) {
        portraitImages.add(image);
    }

    public List<ImageData> getLandscapeImages() {
        return landscapeImages;
    }

    public void addLandscapeImage(ImageData image) {
        landscapeImages.add(image);
    }

    public ImageData getOptimalPortraitImage() {
        return optimalPortraitImage;
    }

    public void setOptimalPortraitImage(ImageData optimalPortraitImage) {
        this.optimalPortraitImage = optimalPortraitImage;
    }

    public ImageData getOptimalLandscapeImage() {
        return optimalLandscapeImage;
    }

    public void setOptimalLandscapeImage(ImageData optimalLandscapeImage) {
        this.optimalLandscapeImage = optimalLandscapeImage;
    }
}
