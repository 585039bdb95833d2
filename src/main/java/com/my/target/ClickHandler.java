/*
 * Reports an ad click to its click trackers, then opens the ad's address in whatever app handles
 * it.
 */
package com.my.target;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.my.target.core.models.banners.BannerData;

/**
 * Handles a click on an ad: sends its click trackers and opens its link.
 */
public final class ClickHandler {
    private static final ClickHandler instance = new ClickHandler();

    private ClickHandler() {
    }

    public static ClickHandler getInstance() {
        return instance;
    }

    public void handleClick(BannerData banner, Context context) {
        // Trackers are sent even when there is no address to open.
        Stats.send(banner.getStatHolder().getTrackers("click"), context);
        String url = banner.getUrl();
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            // The new-task flag is needed because the context may not be an activity; a scheme
            // that no app handles ends in the catch.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Logger.log("no activity for " + url);
        }
    }
}
