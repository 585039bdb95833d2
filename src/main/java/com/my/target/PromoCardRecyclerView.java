/*
 * The public constructor installs a ScalingCardLayoutManager, and the package constructor lets
 * subclasses such as PromoCardsView pass another ScalingLayoutManager. The manager is kept in a
 * field, so getCardLayoutManager returns the same instance registered with the base class.
 * setCards stores the card list, wires the shared click listener into a new adapter before
 * attaching it, and the adapter binds each card's image and texts into a PromoCardLayout.
 */
package com.my.target;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.CarouselCard;

import java.util.List;

/**
 * Card row whose card width follows the screen shape (CardBannerView's ScalingCardLayoutManager
 * unless a subclass hands in another); each card is a PromoCardLayout unless a subclass binds others.
 */
public class PromoCardRecyclerView extends CardRecyclerView {
    /**
     * Kept so getCardLayoutManager can return the ScalingLayoutManager type without a cast.
     */
    private final ScalingLayoutManager layoutManager;

    public PromoCardRecyclerView(Context context) {
        this(context, new CardBannerView.ScalingCardLayoutManager(context));
    }

    PromoCardRecyclerView(Context context, ScalingLayoutManager layoutManager) {
        super(context);
        this.layoutManager = layoutManager;
        setCardLayoutManager(layoutManager);
    }

    @Override
    protected ScalingLayoutManager getCardLayoutManager() {
        return layoutManager;
    }

    public void setCards(List<CarouselCard> cards) {
        // Each call builds a new adapter, so every card is bound again from the given list.
        setCards(cards, new PromoCardAdapter(cards, getContext()));
    }

    final void setCards(List<CarouselCard> cards, BaseCardAdapter adapter) {
        this.cards = cards;
        cardAdapter = adapter;
        // The listener is copied before setAdapter, so the first bound cards already have it. A
        // later change to cardClickListener does not reach this adapter until setCards runs again.
        cardAdapter.clickListener = cardClickListener;
        setAdapter(cardAdapter);
    }

    /**
     * A tap on a card outside the visible range brings that card into view.
     */
    @Override
    protected void onCardViewCreated(View cardView) {
        // getPosition maps the card view to its adapter position, which smoothScrollToPosition
        // then scrolls to.
        smoothScrollToPosition(getCardLayoutManager().getPosition(cardView));
    }

    static final class PromoCardAdapter extends BaseCardAdapter<PromoCardAdapter.Holder> {
        /**
         * One shared ClickArea with ALL makes every card clickable as a whole.
         */
        private static final ClickArea CARD_AREA = new ClickArea(ClickArea.ALL);

        PromoCardAdapter(List<CarouselCard> items, Context context) {
            super(items, context);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            PromoCardLayout card = new PromoCardLayout(context);
            // RecyclerView needs its own LayoutParams type. WRAP_CONTENT lets each card size
            // itself.
            card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(card);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            PromoCardLayout card = holder.card;
            CarouselCard item = items.get(position);
            ImageData image = item.getImage();
            // A card with no image, or one whose bitmap failed to load, gets null, which also
            // clears an image left in a recycled view.
            card.getSmartImageView().setImageBitmap(image == null ? null : image.getBitmap());
            card.getTitleTextView().setText(item.getTitle());
            card.getDescriptionTextView().setText(item.getDescription());
            card.getCtaButtonView().setText(item.getCtaText());
            // Null or empty CTA text hides the button as GONE, so it takes no space.
            card.getCtaButtonView().setVisibility(TextUtils.isEmpty(item.getCtaText()) ? View.GONE : View.VISIBLE);
            // Rating and domain are always hidden on these cards.
            card.getRatingView().setVisibility(View.GONE);
            card.getDomainTextView().setVisibility(View.GONE);
            // This is set on every bind because holders are recycled across positions.
            card.setClickArea(clickListener, CARD_AREA);
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final PromoCardLayout card;

            Holder(PromoCardLayout card) {
                super(card);
                this.card = card;
            }
        }
    }
}
