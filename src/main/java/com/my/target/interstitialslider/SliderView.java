/*
 * Builds the slider UI in code, stacked in a FrameLayout: a horizontal RecyclerView that snaps one
 * page at a time, a row of dot markers near the bottom, and a close button at the top right.
 * setSection must be called to supply the cards, colours and icon; it rebuilds the markers,
 * installs a fresh adapter and reports the first card. Whenever scrolling settles, the fully
 * visible page becomes current, its dot takes the active colour, and the listener hears which card
 * is shown. Card images are picked by orientation, falling back to the other orientation.
 */
package com.my.target.interstitialslider;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.my.target.IconFactory;
import com.my.target.ImageButton;
import com.my.target.ViewUtils;
import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.FullscreenBannerData;
import com.my.target.core.models.sections.SliderSection;

import java.util.List;

/**
 * The slider view: one full-screen card per page, markers for the pages and a close button. It
 * reports each card that comes into view, card clicks and the close.
 */
public final class SliderView {
    private final FrameLayout root;
    private final RecyclerView pager;
    private final LinearLayout markers;
    private final ImageButton closeButton;
    private final ViewUtils dimens;
    private Listener listener;
    private List<FullscreenBannerData> cards;
    private int markerColor;
    private int activeMarkerColor;
    /**
     * Index of the page last reported; -1 means none yet, so page 0 gets reported after
     * setSection.
     */
    private int current = -1;

    private SliderView(Context context) {
        dimens = ViewUtils.from(context);
        root = new FrameLayout(context);
        pager = new RecyclerView(context);
        pager.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // The snap helper settles each fling on a whole page, so the idle check below normally
        // finds a completely visible item.
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findFirstCompletelyVisibleItemPosition returns -1 (RecyclerView.NO_POSITION)
                    // when no item is fully visible, and onPageShown ignores that.
                    onPageShown(((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
                }
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        markers = new LinearLayout(context);
        FrameLayout.LayoutParams markersLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        markersLp.bottomMargin = dimens.dpToPx(16);
        root.addView(markers, markersLp);

        closeButton = new ImageButton(context);
        closeButton.setContentDescription("close");
        int pad = dimens.dpToPx(10);
        closeButton.setPadding(pad, pad, pad, pad);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public static SliderView create(Context context) {
        return new SliderView(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSection(SliderSection section) {
        // The section's list is shared, not copied, so the adapter reads whatever the list holds
        // at bind time.
        cards = section.getBanners();
        root.setBackgroundColor(section.getBackgroundColor());
        markerColor = section.getMarkerColor();
        activeMarkerColor = section.getActiveMarkerColor();
        ImageData closeIcon = section.getCloseIcon();
        // A section icon is used only once its bitmap is loaded; otherwise IconFactory supplies a
        // close icon sized from 28dp.
        if (closeIcon != null && closeIcon.getBitmap() != null) {
            closeButton.setBitmap(closeIcon.getBitmap(), true);
        } else {
            closeButton.setBitmap(IconFactory.createCloseIcon(dimens.dpToPx(28)), false);
        }
        markers.removeAllViews();
        // Because of the size check in the loop condition, a single card gets no markers; with
        // three cards, three dots are added.
        for (int i = 0; i < cards.size() && cards.size() > 1; i++) {
            View marker = new View(root.getContext());
            int size = dimens.dpToPx(8);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // Half a dot's size on each side leaves a gap of one full dot between neighbours: with
            // 8dp dots, 4dp on each side makes an 8dp gap.
            lp.leftMargin = lp.rightMargin = size / 2;
            markers.addView(marker, lp);
        }
        // A fresh adapter and current = -1 make a repeated setSection redraw from scratch and
        // report page 0 again. With no cards, onPageShown(0) returns early and nothing is
        // reported.
        pager.setAdapter(new CardAdapter());
        current = -1;
        onPageShown(0);
    }

    public View getView() {
        return root;
    }

    private void onPageShown(int position) {
        // Ignores invalid indexes and repeats of the current page, so settling back on the same
        // page after a small drag does not report it again.
        if (cards == null || position < 0 || position >= cards.size() || position == current) {
            return;
        }
        current = position;
        // Every dot gets a new oval drawable on each page change, and only the dot at the new
        // index takes the active colour. With one card there are no dots, so this loop is skipped.
        for (int i = 0; i < markers.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? activeMarkerColor : markerColor);
            markers.getChildAt(i).setBackground(dot);
        }
        if (listener != null) {
            listener.onCardShown(cards.get(position));
        }
    }

    private final class CardAdapter extends RecyclerView.Adapter<CardHolder> {
        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new CardHolder(image);
        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            final FullscreenBannerData card = cards.get(position);
            // Orientation is read at bind time. For example, in landscape a card whose landscape
            // choice is null or has no bitmap shows its portrait choice; if that is null too, the
            // view gets a null bitmap and shows nothing.
            boolean landscape = root.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            ImageData image = landscape ? card.getOptimalLandscapeImage() : card.getOptimalPortraitImage();
            if (image == null || image.getBitmap() == null) {
                image = landscape ? card.getOptimalPortraitImage() : card.getOptimalLandscapeImage();
            }
            Bitmap bitmap = image == null ? null : image.getBitmap();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
            // A new click listener is set on each bind, so a recycled view always reports the card
            // it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCardClick(card);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // There are zero items until setSection supplies a list.
            return cards == null ? 0 : cards.size();
        }
    }

    private static final class CardHolder extends RecyclerView.ViewHolder {
        CardHolder(View itemView) {
            super(itemView);
        }
    }

    public interface Listener {
        /** The close button was pressed. */
        void onCloseClick();

        /** A card was clicked. */
        void onCardClick(FullscreenBannerData card);

        /** A card came into view. */
        void onCardShown(FullscreenBannerData card);
    }
}
