/*
 * Base horizontal card carousel that reports which cards are on screen. When scrolling comes to
 * rest, it collects the cards between the layout manager's first and last visible positions and
 * passes them to the promo listener's onCardsShown. It also hooks a ScrollStateListener into the
 * manager's per-layout idle callback. Subclasses supply the layout manager and the card views.
 */
package com.my.target;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.my.target.core.models.banners.CarouselCard;

import java.util.ArrayList;
import java.util.List;

public abstract class CardRecyclerView extends RecyclerView {
    final OnClickListener cardClickListener = new CardClickListener(this);
    /**
     * Read by adapter position; when it is null, no visible cards are reported.
     */
    List<CarouselCard> cards;
    InterstitialPromoLayout.InterstitialPromoViewListener promoCardListener;
    boolean isScrolling;
    BaseCardAdapter cardAdapter;

    CardRecyclerView(final Context context) {
        super(context, null, 0);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    final void notifyVisibleCards() {
        // Without a listener nothing is computed; with one, an empty list can still be reported.
        if (promoCardListener != null) {
            final List<CarouselCard> visibleCards = getVisibleCards();
            promoCardListener.onCardsShown(visibleCards);
        }
    }

    protected abstract ScrollNotifyLayoutManager getCardLayoutManager();

    private List<CarouselCard> getVisibleCards() {
        List<CarouselCard> result = new ArrayList<>();
        if (cards == null) {
            return result;
        }
        int first = getCardLayoutManager().findFirstVisibleItemPosition();
        int last = getCardLayoutManager().findLastVisibleItemPosition();
        // Rejects -1 positions, reversed ranges and positions past the end of the list. For
        // example, 3 cards with last at 4 give an empty list, not a partial one.
        if (first > last || first < 0 || last >= cards.size()) {
            return result;
        }
        for (int i = first; i <= last; i++) {
            result.add(cards.get(i));
        }
        return result;
    }

    @Override
    public void onScrollStateChanged(final int state) {
        super.onScrollStateChanged(state);
        // Only the change to idle notifies; dragging and settling only set isScrolling.
        isScrolling = state != SCROLL_STATE_IDLE;
        if (!isScrolling) {
            notifyVisibleCards();
        }
    }

    void setCardLayoutManager(final ScrollNotifyLayoutManager managerFixedScroll) {
        managerFixedScroll.setScrollListener(new ScrollStateListener(this));
        super.setLayoutManager(managerFixedScroll);
    }

    protected abstract void onCardViewCreated(View cardView);

    public void setOnPromoCardListener(final InterstitialPromoLayout.InterstitialPromoViewListener promoCardListener) {
        this.promoCardListener = promoCardListener;
    }

    public void setSideSlidesMargins(final int margin) {
        // The layout manager must already be set, since the margin is written into it.
        getCardLayoutManager().sideSlidesMargin = margin;
    }
}
