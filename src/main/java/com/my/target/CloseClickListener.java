package com.my.target;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final InterstitialPromoLayout promoBanner;

    CloseClickListener(InterstitialPromoLayout promoBanner) {
        this.promoBanner = promoBanner;
    }

    @Override
    public final void onClick(View view) {
        InterstitialPromoLayout.InterstitialPromoViewListener listener = promoBanner.promoListener;
        if (listener != null) {
            // Forwards to the listener's onDismiss. It is a no-op while no listener is set.
            listener.onDismiss();
        }
    }
}
