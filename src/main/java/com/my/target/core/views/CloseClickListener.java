/*
 * Turns a close-button tap into onCloseClick on the banner's current listener, doing nothing while
 * that listener is null.
 */
package com.my.target.core.views;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final HtmlBannerView banner;

    CloseClickListener(HtmlBannerView banner) {
        this.banner = banner;
    }

    @Override
    public final void onClick(View v) {
        if (banner.listener != null) {
            banner.listener.onCloseClick();
        }
    }
}
