/*
 * Turns one banner's JSON object into a model. Each parse overload reads its own format's fields,
 * then the shared parseBanner fills the id, click link, close icon and trackers, and decides
 * success by whether an id was found. Every address passes through resolve, which makes it
 * absolute against the ad slot's URL and yields null for empty or malformed input, so unusable
 * images, videos and trackers are left null or skipped. Fields are filled before the id check, so
 * a banner rejected for lacking an id is still partly populated.
 */
package com.my.target.core.parsers;

import android.content.Context;

import com.my.target.AdConfig;
import com.my.target.AdSlot;
import com.my.target.Logger;
import com.my.target.MediaBanner;
import com.my.target.StatHolder;
import com.my.target.Tracker;
import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;
import com.my.target.core.models.banners.AdBannerData;
import com.my.target.core.models.banners.BannerData;
import com.my.target.core.models.banners.CarouselCard;
import com.my.target.core.models.banners.FullscreenBannerData;
import com.my.target.core.models.banners.HtmlBannerData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads one banner object of a section. Addresses are taken relative to the slot's.
 * Every banner has "id", optional "url" (the click link), "closeIcon" and "statistics" [{"type","url"}];
 * an image is {"url","width","height"}. A banner without an id is not parsed.
 */
public final class BannerParser {

    /**
     * The only state; its URL is the base for every relative address.
     */
    private final AdSlot adSlot;

    private BannerParser(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public static BannerParser create(AdSlot adSlot, AdConfig adConfig, Context context) {
        return new BannerParser(adSlot);
    }

    /**
     * "adType", "allowCloseDelay" (seconds).
     */
    public boolean parse(JSONObject json, HtmlBannerData banner, String mraidJs) {
        // A missing adType becomes "html" and a missing or non-numeric delay becomes 0; optDouble
        // yields a double that is narrowed to float.
        banner.setAdType(json.optString("adType", "html"));
        banner.setAllowCloseDelay((float) json.optDouble("allowCloseDelay", 0));
        banner.setMraidJs(mraidJs);
        return parseBanner(json, banner);
    }

    /**
     * "portrait" and "landscape" arrays of images; at least one image is needed.
     */
    public boolean parse(JSONObject json, FullscreenBannerData banner) {
        // parseImage drops entries that are not objects or whose url is empty or malformed, so the
        // list holds only usable images; a missing array counts as empty.
        JSONArray portrait = json.optJSONArray("portrait");
        for (int i = 0; portrait != null && i < portrait.length(); i++) {
            ImageData image = parseImage(portrait.optJSONObject(i));
            if (image != null) {
                banner.addPortraitImage(image);
            }
        }
        JSONArray landscape = json.optJSONArray("landscape");
        for (int i = 0; landscape != null && i < landscape.length(); i++) {
            ImageData image = parseImage(landscape.optJSONObject(i));
            if (image != null) {
                banner.addLandscapeImage(image);
            }
        }
        // This check runs before parseBanner, so a banner with no image fails without its id, link
        // or trackers being read.
        if (banner.getPortraitImages().isEmpty() && banner.getLandscapeImages().isEmpty()) {
            Logger.log("Fullscreen banner without images");
            return false;
        }
        return parseBanner(json, banner);
    }

    /**
     * Texts, "rating", "votes", the images "image", "icon", "playIcon", "storeIcon", "video"
     * {url, width, height, duration, cacheable, preview} and "cards" [{id, url, title, description, ctaText, image, statistics}].
     */
    public boolean parse(JSONObject json, AdBannerData banner) {
        // Missing texts become empty strings rather than null, and a missing rating or vote count
        // becomes 0.
        banner.setTitle(json.optString("title", ""));
        banner.setDescription(json.optString("description", ""));
        banner.setDomain(json.optString("domain", ""));
        banner.setCategory(json.optString("category", ""));
        banner.setAgeRestrictions(json.optString("ageRestrictions", ""));
        banner.setDisclaimer(json.optString("disclaimer", ""));
        banner.setCtaText(json.optString("ctaText", ""));
        banner.setRating((float) json.optDouble("rating", 0));
        banner.setVotes(json.optInt("votes", 0));
        banner.setImage(parseImage(json.optJSONObject("image")));
        banner.setIcon(parseImage(json.optJSONObject("icon")));
        banner.setPlayIcon(parseImage(json.optJSONObject("playIcon")));
        banner.setStoreIcon(parseImage(json.optJSONObject("storeIcon")));
        JSONObject video = json.optJSONObject("video");
        // A video is kept only when its url resolves; width and height fall back to 0 when absent,
        // caching stays on unless "cacheable" is false, and duration defaults to 0.
        String videoUrl = video != null ? resolve(video.optString("url", "")) : null;
        if (videoUrl != null) {
            VideoData videoData = VideoData.newVideoData(videoUrl, video.optInt("width"), video.optInt("height"));
            videoData.setCacheable(video.optBoolean("cacheable", true));
            MediaBanner<VideoData> videoBanner = MediaBanner.newBanner();
            videoBanner.setMediaData(videoData);
            videoBanner.setPreview(parseImage(video.optJSONObject("preview")));
            videoBanner.setDuration((float) video.optDouble("duration", 0));
            banner.setVideoBanner(videoBanner);
        }
        JSONArray cards = json.optJSONArray("cards");
        // Non-object entries are skipped; each card gets its own id, link, close icon and trackers
        // through parseBanner, and it is added whether or not it has an id.
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject cardJson = cards.optJSONObject(i);
            if (cardJson == null) {
                continue;
            }
            CarouselCard card = CarouselCard.newCard();
            card.setTitle(cardJson.optString("title", ""));
            card.setDescription(cardJson.optString("description", ""));
            card.setCtaText(cardJson.optString("ctaText", ""));
            card.setImage(parseImage(cardJson.optJSONObject("image")));
            parseBanner(cardJson, card);
            banner.addCard(card);
        }
        // The parent banner's success depends only on its id; a missing image, icon or video does
        // not fail it.
        return parseBanner(json, banner);
    }

    private boolean parseBanner(JSONObject json, BannerData banner) {
        banner.setId(json.optString("id", ""));
        banner.setUrl(resolve(json.optString("url", "")));
        banner.setCloseIcon(parseImage(json.optJSONObject("closeIcon")));
        parseStatistics(json, banner.getStatHolder());
        // optString gives "" for a missing key, so an absent id and an explicitly empty id are
        // treated alike.
        if (banner.getId().isEmpty()) {
            Logger.log("Banner without id");
            return false;
        }
        return true;
    }

    private void parseStatistics(JSONObject json, StatHolder statHolder) {
        // Entries that are not objects or whose url does not resolve are skipped; a missing type
        // becomes an empty string.
        JSONArray statistics = json.optJSONArray("statistics");
        for (int i = 0; statistics != null && i < statistics.length(); i++) {
            JSONObject stat = statistics.optJSONObject(i);
            String url = stat != null ? resolve(stat.optString("url", "")) : null;
            if (url != null) {
                statHolder.addTracker(new Tracker(stat.optString("type", ""), url));
            }
        }
    }

    ImageData parseImage(JSONObject json) {
        // Returns null for a null object or an unusable url; width and height fall back to 0 when
        // absent.
        String url = json != null ? resolve(json.optString("url", "")) : null;
        return url != null ? ImageData.fromUrl(url, json.optInt("width"), json.optInt("height")) : null;
    }

    private String resolve(String url) {
        // Empty input gives null without any parsing, so every caller can treat null as absent.
        if (url.isEmpty()) {
            return null;
        }
        try {
            // This uses standard URL resolution: with a slot URL whose path is /ads/slot,
            // "img/x.png" becomes /ads/img/x.png and "/img/x.png" becomes /img/x.png on the same
            // host. If the slot URL itself is malformed, the exception is caught and the address
            // becomes null.
            return new URL(new URL(adSlot.getUrl()), url).toString();
        } catch (MalformedURLException e) {
            Logger.log("Bad url " + url);
            return null;
        }
    }
}
