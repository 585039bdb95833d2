package com.my.target.core.models.banners;

import com.my.target.StatHolder;
import com.my.target.common.models.ImageData;

/**
 * What every banner of a section has: its id, the link a click opens, its close icon and its trackers.
 */
public abstract class BannerData {

    private final StatHolder statHolder = new StatHolder();
    private String id = "";
    private String url;
    private ImageData closeIcon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ImageData getCloseIcon() {
        return closeIcon;
    }

    public void setCloseIcon(ImageData closeIcon) {
        this.closeIcon = closeIcon;
    }

    public StatHolder getStatHolder() {
        return statHolder;
    }
}
