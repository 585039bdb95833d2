/*
 * A banner from a bundle response: its id, a duration that stays 0 unless set, and its own holder
 * for the trackers read with it.
 */
package com.my.target;

/**
 * A banner read from a bundle (XML) response.
 */
public final class Banner {

    private final String id;
    private final StatHolder statHolder = new StatHolder();
    private float duration;

    public Banner(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public StatHolder getStatHolder() {
        return statHolder;
    }
}
