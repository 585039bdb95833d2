package com.my.target;

import java.util.ArrayList;
import java.util.List;

/**
 * The trackers of a banner.
 */
public final class StatHolder {

    private final List<Tracker> trackers = new ArrayList<>();

    public synchronized void addTracker(Tracker tracker) {
        trackers.add(tracker);
    }

    /**
     * The trackers of one event, in the order they were added.
     */
    public synchronized List<Tracker> getTrackers(String type) {
        List<Tracker> result = new ArrayList<>();
        for (Tracker tracker : trackers) {
            if (tracker.getType().equals(type)) {
                result.add(tracker);
            }
        }
        return result;
    }
}
