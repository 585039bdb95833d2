/*
 * Holds one carousel card read by the banner parser: its title, description, button text and
 * image, on top of the id, click link, close icon and trackers it inherits from BannerData. Cards
 * come from newCard and are filled field by field through the setters.
 */
package com.my.target.core.models.banners;

import com.my.target.common.models.ImageData;

/**
 * One card of a promo banner's carousel: a banner of its own, with its texts and image.
 */
public final class CarouselCard extends BannerData {

    private String title;
    private String description;
    private String ctaText;
    private ImageData image;

    public static CarouselCard newCard() {
        return new CarouselCard();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public ImageData getImage() {
        return image;
    }

    public void setImage(ImageData image) {
        this.image = image;
    }
}
