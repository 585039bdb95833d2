package com.my.target;

/**
 * The page asks to send one tracking URL.
 */
public final class StatMessage extends JsMessage {
    private final String stat;

    StatMessage(String type, String stat) {
        super(type);
        this.stat = stat;
    }

    public String getStat() {
        return stat;
    }
}
