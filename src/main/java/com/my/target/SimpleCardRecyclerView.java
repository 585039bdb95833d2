/*
 * Builds a horizontal row of promo cards, each a ClickableLayout holding an image above a title
 * and a description. setCards wraps the list in a SimpleCardAdapter and gives both to the base
 * class. The adapter's items, context and clickListener come from BaseCardAdapter.
 * onCreateViewHolder makes an empty card and its Holder adds the three child views once;
 * onBindViewHolder then fills them for each position and attaches the shared click settings.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.CarouselCard;

import java.util.List;

/**
 * SimpleCardPromoView's card row: plain cards (image, title, description) that light up while touched.
 */
public class SimpleCardRecyclerView extends PromoCardRecyclerView {

    public SimpleCardRecyclerView(Context context) {
        super(context, new ScalingLayoutManager(context));
    }

    @Override
    public void setCards(List<CarouselCard> cards) {
        // The same list goes both to the adapter and to the base class, so they work from one set
        // of cards.
        setCards(cards, new SimpleCardAdapter(cards, getContext()));
    }

    static final class SimpleCardAdapter extends BaseCardAdapter<SimpleCardAdapter.Holder> {
        /**
         * One ClickSettings object per adapter, shared by every card it binds, so the flag it is
         * built with applies to all cards alike.
         */
        private final ClickSettings settings = new ClickSettings(true);

        SimpleCardAdapter(List<CarouselCard> items, Context context) {
            super(items, context);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            ClickableLayout card = new ClickableLayout(context);
            // The width follows the card's content while the height fills the row, so every card
            // is as tall as the RecyclerView.
            card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new Holder(card);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            CarouselCard item = items.get(position);
            ImageData image = item.getImage();
            // A card without image data gets a null bitmap, which clears any image left on a
            // recycled holder.
            holder.image.setImageBitmap(image == null ? null : image.getBitmap());
            holder.title.setText(item.getTitle());
            holder.description.setText(item.getDescription());
            // A null or empty description is hidden with GONE so it takes no space; visibility is
            // set on every bind because holders are reused.
            holder.description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
            // Re-attached on each bind so a recycled card always reports to this adapter's
            // listener.
            holder.card.setClickSettings(settings, clickListener);
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final ClickableLayout card;
            final SmartImageView image;
            final TextView title;
            final TextView description;

            Holder(ClickableLayout card) {
                super(card);
                this.card = card;
                Context context = card.getContext();
                image = new SmartImageView(context);
                title = new TextView(context);
                title.setTextColor(Color.BLACK);
                title.setTextSize(18);
                title.setMaxLines(2);
                title.setEllipsize(TextUtils.TruncateAt.END);
                description = new TextView(context);
                description.setTextColor(0xFF888888);
                description.setTextSize(16);
                description.setMaxLines(2);
                description.setEllipsize(TextUtils.TruncateAt.END);
                // The image fills the card's width and wraps its height; title and description
                // follow, so this order is the order of children in contentView.
                card.contentView.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                card.contentView.addView(title);
                card.contentView.addView(description);
            }
        }
    }
}
