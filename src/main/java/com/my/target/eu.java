package com.my.target;

/**
 * Holds the close callback type of a closeable ad part.
 */
public final class eu {

    private eu() {
    }

    public interface a_2 {
        void a();
    }
}
