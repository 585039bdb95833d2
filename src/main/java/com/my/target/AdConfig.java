package com.my.target;

/**
 * What to request: the slot id and the format, which is also the key of the section in the response.
 */
public final class AdConfig {

    private final int slotId;
    private final String format;

    private AdConfig(int slotId, String format) {
        this.slotId = slotId;
        this.format = format;
    }

    public static AdConfig newConfig(int slotId, String format) {
        return new AdConfig(slotId, format);
    }

    public int getSlotId() {
        return slotId;
    }

    public String getFormat() {
        return format;
    }
}
