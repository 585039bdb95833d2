/*
 * Describes a video by URL and size, whether it may be cached, and the local file path once it has
 * been cached.
 */
package com.my.target.common.models;

import com.my.target.MediaData;

public final class VideoData extends MediaData {

    private boolean cacheable;
    /**
     * Nothing here links this to cacheable; each is set on its own, and the path stays null until
     * setCachedPath is called.
     */
    private String cachedPath;

    private VideoData(String url) {
        super(url);
    }

    public static VideoData newVideoData(String url, int width, int height) {
        VideoData videoData = new VideoData(url);
        videoData.setWidth(width);
        videoData.setHeight(height);
        return videoData;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    /**
     * The local file of a cached video, or null while it is not cached.
     */
    public String getCachedPath() {
        return cachedPath;
    }

    public void setCachedPath(String cachedPath) {
        this.cachedPath = cachedPath;
    }
}
