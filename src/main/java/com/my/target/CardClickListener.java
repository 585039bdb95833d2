package com.my.target;

import android.view.View;

import java.util.List;

final class CardClickListener implements View.OnClickListener {

    final CardRecyclerView owner;

    CardClickListener(CardRecyclerView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Clicks are ignored while the list is scrolling.
        if (owner.isScrolling) {
            return;
        }

        View cardView = owner.getCardLayoutManager().c(view);
        // A null lookup result drops the click.
        if (cardView == null) {
            return;
        }

        ScrollNotifyLayoutManager layoutManager = owner.getCardLayoutManager();
        // The same m value used in this check is later the index into cards.
        boolean isClickable = layoutManager.G() <= layoutManager.m(cardView) &&
                layoutManager.m(cardView) <= layoutManager.I();

        if (isClickable) {
            if (view.isClickable()) {
                InterstitialPromoLayout.InterstitialPromoViewListener listener = owner.promoCardListener;
                List<com.my.target.core.models.banners.CarouselCard> cards = owner.cards;
                if (listener != null && cards != null) {
                    listener.onBannerSelected(cards.get(owner.getCardLayoutManager().m(cardView)));
                }
            }
        } else {
            // A card failing the check is passed to onCardViewCreated instead of being selected.
            owner.onCardViewCreated(cardView);
        }
    }
}
