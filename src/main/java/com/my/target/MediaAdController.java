package com.my.target;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.target.core.models.banners.AdBannerData;
import com.my.target.core.models.banners.BannerData;

/**
 * Loads a promo (media) banner of a slot and tells its listener when it is ready, after loading and on showing.
 */
public final class MediaAdController {

    final Listener listener;
    AdBannerData banner;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MediaAdController(Listener listener) {
        this.listener = listener;
    }

    public void load(AdConfig adConfig, Context context) {
        BannerLoader.create(adConfig).load(context, section -> {
            BannerData data = section != null ? section.getBanner() : null;
            if (data instanceof AdBannerData) {
                banner = (AdBannerData) data;
                handler.post(new PostLoadRunnable(this));
            } else {
                listener.onNoAd();
            }
        });
    }

    /**
     * Shows the loaded banner: the listener gets it again to bind it. Does nothing before loading.
     */
    public void show() {
        if (banner != null) {
            handler.post(new PostShowRunnable(this));
        }
    }

    public AdBannerData getBanner() {
        return banner;
    }

    public interface Listener {
        void onReady(AdBannerData banner);

        void onNoAd();
    }
}
