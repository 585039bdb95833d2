package com.my.target.core.views;

import android.content.Context;
import android.view.View;

import com.my.target.core.models.banners.HtmlBannerData;
import com.my.target.core.models.sections.BannerSection;

/**
 * A banner shown from a loaded section, with a lifecycle its host forwards.
 */
public interface BannerView {
    View getView();

    void load(BannerSection section, HtmlBannerData banner);

    void setListener(Listener listener);

    void pause();

    void resume();

    void destroy();

    interface Listener {
        void onCloseClick();

        void onCloseRequested();

        void onClick(String url, Context context);

        void onAdStart(Context context);
    }
}
