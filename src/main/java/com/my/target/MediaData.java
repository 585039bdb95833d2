package com.my.target;

/**
 * A media file of a banner: its address and its size in pixels (0 when unknown).
 */
public abstract class MediaData {

    private final String url;
    private int width;
    private int height;

    protected MediaData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
