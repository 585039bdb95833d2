package com.my.target.c.a;

/**
 * One loaded ad item, as handed to MRGSAdvertising's load delegate: a card, a slide or a banner.
 */
public class a_2 {
    private final String id;
    private final String title;
    private final String url;

    public a_2(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
