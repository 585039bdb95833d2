package com.my.target;

/**
 * Holds the close callback type of a closeable ad part.
 */
public final class CloseableAd {

    private CloseableAd() {
    }

    public interface CloseListener {
        void onClose();
    }
}
