package com.my.target;

import com.my.target.common.models.ImageData;

/**
 * The media part of a banner: the media file, its preview image and its duration in seconds.
 */
public final class MediaBanner<T extends MediaData> {

    private T mediaData;
    private ImageData preview;
    private float duration;

    public static <T extends MediaData> MediaBanner<T> newBanner() {
        return new MediaBanner<>();
    }

    public T getMediaData() {
        return mediaData;
    }

    public void setMediaData(T mediaData) {
        this.mediaData = mediaData;
    }

    public ImageData getPreview() {
        return preview;
    }

    public void setPreview(ImageData preview) {
        this.preview = preview;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
