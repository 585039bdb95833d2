/*
 * A page message that carries the address to open along with its type.
 */
package com.my.target;

public final class ClickMessage extends JsMessage {
    private final String url;

    ClickMessage(String type, String url) {
        super(type);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
