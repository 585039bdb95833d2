package com.my.target.core.banners;

import android.text.TextUtils;

import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.AdBannerData;
import com.my.target.core.models.banners.CarouselCard;

import java.util.List;

/**
 * A loaded native ad as its view binds it.
 */
public final class AdBanner {
    private final AdBannerData data;
    private String domainOrCategory;

    private AdBanner(AdBannerData data) {
        this.data = data;
    }

    public static AdBanner newBanner(AdBannerData data) {
        return new AdBanner(data);
    }

    /**
     * Works out the texts derived from the data: the domain line shows the domain, or the
     * category when there is no domain.
     */
    public void prepare() {
        domainOrCategory = !TextUtils.isEmpty(data.getDomain()) ? data.getDomain() : data.getCategory();
    }

    public String getDomainOrCategory() {
        return domainOrCategory;
    }

    public String getTitle() {
        return data.getTitle();
    }

    public String getDescription() {
        return data.getDescription();
    }

    public String getAgeRestrictions() {
        return data.getAgeRestrictions();
    }

    public String getDisclaimer() {
        return data.getDisclaimer();
    }

    public String getCtaText() {
        return data.getCtaText();
    }

    public float getRating() {
        return data.getRating();
    }

    public int getVotes() {
        return data.getVotes();
    }

    public ImageData getIcon() {
        return data.getIcon();
    }

    public ImageData getImage() {
        return data.getImage();
    }

    public List<CarouselCard> getCards() {
        return data.getCards();
    }
}
