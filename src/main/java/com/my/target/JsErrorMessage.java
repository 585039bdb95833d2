/*
 * An HTML banner message that also carries an error text.
 */
package com.my.target;

public final class JsErrorMessage extends JsMessage {
    private final String message;

    JsErrorMessage(String type, String message) {
        super(type);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
