/*
 * Holds the address of one section request and the further slots its response asks for, which can
 * be added from several threads.
 */
package com.my.target;

import java.util.ArrayList;
import java.util.List;

/**
 * One request of a section, with the further requests ("additionalData") its response names.
 */
public final class AdSlot {

    private final String url;
    private final List<AdSlot> additionalSlots = new ArrayList<>();

    private AdSlot(String url) {
        this.url = url;
    }

    public static AdSlot newSlot(String url) {
        return new AdSlot(url);
    }

    public String getUrl() {
        return url;
    }

    public synchronized void addAdditionalSlot(AdSlot slot) {
        additionalSlots.add(slot);
    }

    /**
     * Returns a copy, so callers can iterate it while other threads keep adding.
     */
    public synchronized List<AdSlot> getAdditionalSlots() {
        return new ArrayList<>(additionalSlots);
    }
}
