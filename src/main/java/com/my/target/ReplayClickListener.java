/*
 * Click listener that forwards a click to the promo layout's listener as onComplete, doing nothing
 * while promoListener is null.
 */
package com.my.target;

import android.view.View;

final class ReplayClickListener implements View.OnClickListener {

    final InterstitialPromoLayout promoBanner;

    ReplayClickListener(InterstitialPromoLayout promoBanner) {
        this.promoBanner = promoBanner;
    }

    @Override
    public final void onClick(View view) {
        InterstitialPromoLayout.InterstitialPromoViewListener listener = promoBanner.promoListener;
        if (listener != null) {
            listener.onComplete();
        }
    }
}
