/*
 * Turns one click-area value into one flag per ad part, with each part owning one bit.
 */
package com.my.target;

/**
 * Which parts of an ad view take a click, read from the bits of one value.
 */
public final class ClickArea {
    public static final int TITLE = 1;
    public static final int DESCRIPTION = 2;
    public static final int ICON = 4;
    public static final int IMAGE = 8;
    public static final int RATING = 16;
    public static final int DOMAIN = 32;
    public static final int CTA = 64;
    public static final int BANNER = 128;
    public static final int DISCLAIMER = 256;
    /**
     * The sum of the nine bits above, 1 through 256.
     */
    public static final int ALL = 511;

    /**
     * Kept as given, including any higher bits, and returned by getValue.
     */
    private final int value;
    public final boolean title;
    public final boolean description;
    public final boolean icon;
    public final boolean image;
    public final boolean rating;
    public final boolean domain;
    public final boolean cta;
    public final boolean banner;
    public final boolean disclaimer;
    public final boolean all;

    public ClickArea(int value) {
        this.value = value;
        title = (value & TITLE) != 0;
        description = (value & DESCRIPTION) != 0;
        icon = (value & ICON) != 0;
        image = (value & IMAGE) != 0;
        rating = (value & RATING) != 0;
        domain = (value & DOMAIN) != 0;
        cta = (value & CTA) != 0;
        banner = (value & BANNER) != 0;
        disclaimer = (value & DISCLAIMER) != 0;
        // True only when all nine bits are set. For example, 72 (8 plus 64) sets image and cta but
        // not all, while 511 or any value containing it sets all.
        all = (value & ALL) == ALL;
    }

    public int getValue() {
        return value;
    }
}
