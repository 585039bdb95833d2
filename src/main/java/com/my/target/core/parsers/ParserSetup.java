/*
 * The first init call marks the parsers ready and logs it; later calls find the flag set and
 * return.
 */
package com.my.target.core.parsers;

/**
 * One-time setup of the parsers.
 */
public final class ParserSetup {

    private static volatile boolean ready;

    private ParserSetup() {
    }

    public static void init() {
        if (!ready) {
            ready = true;
            com.my.target.Logger.debug("Parsers ready");
        }
    }
}
