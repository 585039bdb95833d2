package com.my.target;

/**
 * A statistics link to call when its event ("click", "playbackStarted", ...) happens.
 */
public final class Tracker {

    private final String type;
    private final String url;

    public Tracker(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
