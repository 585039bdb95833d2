/*
 * Handles clicks on cards in a CardRecyclerView. A click is dropped while the owner scrolls. A
 * card whose adapter position lies within the visible range is reported as selected to the promo
 * listener, but only if the clicked view is clickable. A card outside that range is handed to the
 * owner's onCardViewCreated.
 */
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
        // Any click while isScrolling is set is dropped before any lookup is made.
        if (owner.isScrolling) {
            return;
        }

        View cardView = owner.getCardLayoutManager().findContainingItemView(view);
        // findContainingItemView gives null when the view sits inside no item of this layout
        // manager, and the click is then ignored.
        if (cardView == null) {
            return;
        }

        ScrollNotifyLayoutManager layoutManager = owner.getCardLayoutManager();
        // The same position used in this check is later the index into cards.
        boolean isClickable = layoutManager.findFirstVisibleItemPosition() <= layoutManager.getPosition(cardView) &&
                layoutManager.getPosition(cardView) <= layoutManager.findLastVisibleItemPosition();

        if (isClickable) {
            if (view.isClickable()) {
                InterstitialPromoLayout.InterstitialPromoViewListener listener = owner.promoCardListener;
                List<com.my.target.core.models.banners.CarouselCard> cards = owner.cards;
                if (listener != null && cards != null) {
                    // Nothing is reported when no listener is set or cards is null, and a
                    // non-clickable view inside the range gets no report either.
                    listener.onBannerSelected(cards.get(owner.getCardLayoutManager().getPosition(cardView)));
                }
            }
        } else {
            // Cards outside the visible range go to onCardViewCreated instead, whatever
            // view.isClickable() returns.
            owner.onCardViewCreated(cardView);
        }
    }
}
