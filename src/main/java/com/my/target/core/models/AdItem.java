package com.my.target.core.models;

/**
 * One loaded ad item, as handed to MRGSAdvertising's load delegate: a card, a slide or a banner.
 */
public class AdItem {
    private final String id;

    public AdItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
