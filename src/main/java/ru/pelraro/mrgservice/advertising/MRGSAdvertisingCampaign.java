/*
 * Maps a server campaign object to typed fields and back. fromMRGSMap reads loose values through
 * string and number, and toMRGSMap writes them out under the same keys. Timings accept numbers or
 * numeric strings, and unreadable ones become 0. A round trip keeps the values, except that absent
 * strings stay absent and missing numbers come back as 0.
 */
package ru.pelraro.mrgservice.advertising;

import ru.pelraro.mrgservice.MRGSMap;

/**
 * One campaign handed out by the MRGS server: its link, timings and content (an image, a playable
 * HTML page with a background image, or a video with an image banner).
 */
public class MRGSAdvertisingCampaign {
    public static final String TYPE_STATIC = "static";
    public static final String TYPE_PLAYABLE = "playable";
    public static final String TYPE_VIDEO = "video";

    private String id;
    private String type;
    private String link;
    private int clickInSeconds;
    private int skipSeconds;
    private float sendTime;
    private String image;
    private String html;
    private String video;

    /** Null when the map is null or has no id. */
    public static MRGSAdvertisingCampaign fromMRGSMap(MRGSMap map) {
        // The id names the campaign's cache folder, so a campaign without one is never built.
        if (map == null || string(map.get("id")) == null) {
            return null;
        }
        MRGSAdvertisingCampaign campaign = new MRGSAdvertisingCampaign();
        campaign.id = string(map.get("id"));
        campaign.type = string(map.get("type"));
        campaign.link = string(map.get("link"));
        // The casts truncate toward zero: "2.9" gives 2 seconds.
        campaign.clickInSeconds = (int) number(map.get("click_delay"));
        campaign.skipSeconds = (int) number(map.get("skip_time"));
        campaign.sendTime = (float) number(map.get("send_time"));
        campaign.image = string(map.get("image"));
        campaign.html = string(map.get("html"));
        campaign.video = string(map.get("video"));
        return campaign;
    }

    public MRGSMap toMRGSMap() {
        MRGSMap map = new MRGSMap();
        map.put("id", id);
        put(map, "type", type);
        put(map, "link", link);
        // Numbers are always written, even when they are 0 from a missing key; only strings are
        // left out when null.
        map.put("click_delay", clickInSeconds);
        map.put("skip_time", skipSeconds);
        map.put("send_time", sendTime);
        put(map, "image", image);
        put(map, "html", html);
        put(map, "video", video);
        return map;
    }

    static String string(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * 5 gives 5.0, "1.5" gives 1.5, and "abc" or null give 0.
     */
    public static double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void put(MRGSMap map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public int getClickInSeconds() {
        return clickInSeconds;
    }

    public int getSkipSeconds() {
        return skipSeconds;
    }

    public float getSendTime() {
        return sendTime;
    }

    /** URL of the image: the static ad, the playable's background, or the video's banner. */
    public String getImage() {
        return image;
    }

    public String getHtml() {
        return html;
    }

    public String getVideo() {
        return video;
    }
}
