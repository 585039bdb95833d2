/*
 * Reads one bundle response into a list of banners and an extra text in a single pass of parse. A
 * banner element opens a current banner that collects the tracker elements up to its closing tag,
 * and trackers outside any banner are dropped. Tracker addresses are resolved against the slot's
 * address. A parse error ends the pass but keeps whatever was read before it.
 */
package com.my.target;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A bundle (XML) response:
 * {@code <bundle><extra>text</extra><banner id=".." duration="15"><tracker event="click" url=".."/></banner></bundle>}.
 */
public final class AdSectionBundle {

    /**
     * Filled in document order by parse; a second parse call appends to it.
     */
    private final List<Banner> banners = new ArrayList<>();
    private final AdSlot adSlot;
    private String extraData;

    private AdSectionBundle(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public static AdSectionBundle create(AdConfig adConfig, AdSlot adSlot, Context context) {
        return new AdSectionBundle(adSlot);
    }

    public void parse(String xml) {
        XmlPullParser parser = Xml.newPullParser();
        Banner banner = null;
        try {
            parser.setInput(new StringReader(xml));
            // The closing tag is checked before the start-tag filter below, which would otherwise
            // skip it; clearing the current banner there keeps later trackers from attaching to
            // it.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG && "banner".equals(parser.getName())) {
                    banner = null;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "extra":
                        // nextText moves the parser to the closing tag of extra; a child element
                        // inside extra raises XmlPullParserException and ends the parse.
                        extraData = parser.nextText();
                        break;
                    case "banner":
                        banner = new Banner(attribute(parser, "id"));
                        try {
                            banner.setDuration(Float.parseFloat(attribute(parser, "duration")));
                        } catch (NumberFormatException e) {
                            banner.setDuration(0);
                        }
                        banners.add(banner);
                        break;
                    case "tracker":
                        if (banner != null) {
                            String url = resolve(attribute(parser, "url"));
                            if (url != null) {
                                banner.getStatHolder().addTracker(new Tracker(attribute(parser, "event"), url));
                            }
                        }
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.log("Bad bundle from " + adSlot.getUrl() + ": " + e.getMessage());
        }
    }

    private String resolve(String url) {
        try {
            // A relative tracker address such as /click takes the scheme and host of the slot's
            // address, while an absolute one is kept as is; a malformed slot address also lands in
            // the catch, and the tracker is skipped.
            return new URL(new URL(adSlot.getUrl()), url).toString();
        } catch (MalformedURLException e) {
            Logger.log("Bad tracker url " + url);
            return null;
        }
    }

    private static String attribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value != null ? value : "";
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public String getExtraData() {
        return extraData;
    }
}
