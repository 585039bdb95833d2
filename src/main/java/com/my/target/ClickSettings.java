package com.my.target;

/**
 * Whether a ClickableLayout takes clicks.
 */
public final class ClickSettings {
    final boolean clickable;

    public ClickSettings(boolean clickable) {
        this.clickable = clickable;
    }
}
