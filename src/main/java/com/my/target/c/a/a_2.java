package com.my.target.c.a;

/**
 * One loaded ad item, as handed to MRGSAdvertising's load delegate: a card, a slide or a banner.
 */
public class a_2 {
    private final String id;

    public a_2(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
