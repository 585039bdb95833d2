/*
 * Holds every field of a parsed promo banner as plain mutable state, filled one by one through
 * setters and read by views and banners. Only the card list is created here; every other field
 * stays at its Java default (null, 0 or 0f) until set. Cards are appended through addCard in the
 * order they arrive.
 */
package com.my.target.core.models.banners;

import com.my.target.Banner;
import com.my.target.MediaBanner;
import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * A promo banner: texts, images, an optional video and a carousel of cards.
 */
public final class AdBannerData extends BannerData {

    /**
     * Final and created with the object; getCards returns this same list, so a caller's changes to
     * it show here.
     */
    private final List<CarouselCard> cards = new ArrayList<>();
    /**
     * The Banner this data was built from, or null when no caller has set it.
     */
    private Banner sourceBanner;
    /**
     * A plain int; this class gives its values no meaning or range.
     */
    private int style;
    private float duration;
    /**
     * Rating and vote count are stored as given with no range check; AdBanner returns them
     * unchanged.
     */
    private float rating;
    private int votes;
    private String title;
    private String description;
    /**
     * When the domain is null or empty, AdBanner.prepare shows the category instead.
     */
    private String domain;
    private String category;
    private String ageRestrictions;
    private String disclaimer;
    private String ctaText;
    /**
     * Any of these images may stay null; each ImageData carries its own bitmap, so holding it here
     * also holds any bitmap it has loaded.
     */
    private ImageData image;
    private ImageData icon;
    private ImageData playIcon;
    private ImageData storeIcon;
    /**
     * Null when no video has been set.
     */
    private MediaBanner<VideoData> videoBanner;

    public static AdBannerData newBanner() {
        // Takes no arguments; every field starts at its default and is filled through the setters.
        return new AdBannerData();
    }

    public Banner getSourceBanner() {
        return sourceBanner;
    }

    public void setSourceBanner(Banner sourceBanner) {
        this.sourceBanner = sourceBanner;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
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

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAgeRestrictions() {
        return ageRestrictions;
    }

    public void setAgeRestrictions(String ageRestrictions) {
        this.ageRestrictions = ageRestrictions;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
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

    public ImageData getIcon() {
        return icon;
    }

    public void setIcon(ImageData icon) {
        this.icon = icon;
    }

    public ImageData getPlayIcon() {
        return playIcon;
    }

    public void setPlayIcon(ImageData playIcon) {
        this.playIcon = playIcon;
    }

    public ImageData getStoreIcon() {
        return storeIcon;
    }

    public void setStoreIcon(ImageData storeIcon) {
        this.storeIcon = storeIcon;
    }

    public MediaBanner<VideoData> getVideoBanner() {
        return videoBanner;
    }

    public void setVideoBanner(MediaBanner<VideoData> videoBanner) {
        this.videoBanner = videoBanner;
    }

    /**
     * Never null; empty when the banner has no cards.
     */
    public List<CarouselCard> getCards() {
        return cards;
    }

    public void addCard(CarouselCard card) {
        // There is no null or duplicate check, so a card added twice appears twice.
        cards.add(card);
    }
}
