package com.my.target.core.models.banners;

/**
 * An HTML banner: its ad type, its MRAID script and the delay before it may be closed.
 */
public final class HtmlBannerData extends BannerData {

    private String adType = "";
    private String mraidJs;
    private float allowCloseDelay;

    public static HtmlBannerData newBanner() {
        return new HtmlBannerData();
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getMraidJs() {
        return mraidJs;
    }

    public void setMraidJs(String mraidJs) {
        this.mraidJs = mraidJs;
    }

    /**
     * Seconds after the start before the close button shows; 0 shows it at once.
     */
    public float getAllowCloseDelay() {
        return allowCloseDelay;
    }

    public void setAllowCloseDelay(float allowCloseDelay) {
        this.allowCloseDelay = allowCloseDelay;
    }
}
