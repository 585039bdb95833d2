/*
 * Shows a promo with several cards in portrait: a header with icon and title, then the cards two
 * per row in a scrolling column, with a close button over the top right. setBanner rebuilds the
 * header and the rows for each banner. The first layout after setBanner reports every card as
 * shown, once. A tap on any part of a card selects that card through the promo listener. This face
 * plays no video, so its playback methods do nothing, and startVideo only reveals the close
 * button.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.AdBannerData;
import com.my.target.core.models.banners.CarouselCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Portrait face of PromoCardSwitcher: icon and title on top, the cards below in two columns.
 */
public final class GridPromoView extends InterstitialPromoLayout {
    /**
     * ALL sets every part bit, so a tap anywhere on a card counts.
     */
    private static final ClickArea CARD_AREA = new ClickArea(ClickArea.ALL);
    private final ViewUtils dimens;
    private final ImageButton closeButton;
    private final ImageButton soundButton;
    private final IconImageView iconView;
    private final TextView titleView;
    private final LinearLayout grid;
    private final List<CarouselCard> cards = new ArrayList<>();
    /**
     * Reset by setBanner, so onCardsShown fires once per banner.
     */
    private boolean cardsReported;

    public GridPromoView(Context context) {
        super(context, 0);
        dimens = ViewUtils.from(context);
        closeButton = new ImageButton(context);
        soundButton = new ImageButton(context);
        iconView = new IconImageView(context);
        titleView = new TextView(context);
        grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        int pad = dimens.dpToPx(10);
        grid.setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(android.view.Gravity.CENTER_VERTICAL);
        header.addView(iconView, new LinearLayout.LayoutParams(dimens.dpToPx(64), dimens.dpToPx(64)));
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(22);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(pad, 0, pad, 0);
        header.addView(titleView);
        grid.addView(header);

        ScrollView scroll = new ScrollView(context);
        scroll.addView(grid);
        // The scroll fills the parent; the close button is added after it, so it is drawn on top.
        addView(scroll, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeLp.addRule(ALIGN_PARENT_RIGHT);
        closeButton.setContentDescription("close");
        // Hidden until startVideo.
        closeButton.setVisibility(GONE);
        addView(closeButton, closeLp);
    }

    @Override
    public void setBanner(AdBannerData banner) {
        super.setBanner(banner);
        ImageData closeIcon = banner.getCloseIcon();
        // The banner's own close image is used when its bitmap is loaded; otherwise a 28 dp icon
        // is drawn.
        if (closeIcon != null && closeIcon.getBitmap() != null) {
            closeButton.setBitmap(closeIcon.getBitmap(), true);
        } else {
            Bitmap bitmap = IconFactory.createCloseIcon(dimens.dpToPx(28));
            if (bitmap != null) {
                closeButton.setBitmap(bitmap, false);
            }
        }
        ImageData icon = banner.getIcon();
        iconView.setImageBitmap(icon == null ? null : icon.getBitmap());
        titleView.setText(banner.getTitle());

        // Child 0 is the header; removing the rest keeps a second setBanner from stacking rows.
        while (grid.getChildCount() > 1) {
            grid.removeViewAt(1);
        }
        cards.clear();
        cards.addAll(banner.getCards());
        cardsReported = false;
        LinearLayout row = null;
        for (int i = 0; i < cards.size(); i++) {
            // Even indexes open a new row; with 5 cards, indexes 0, 2 and 4 open three rows, and
            // the last row holds one card.
            if (i % 2 == 0) {
                row = new LinearLayout(getContext());
                // Each card has weight 1 out of a sum of 2, so a lone last card takes half the
                // width rather than all of it.
                row.setWeightSum(2);
                grid.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Width 0 lets the weight decide the width, and -2 is wrap_content height; row is
            // never null here because index 0 always opens one.
            row.addView(createCard(cards.get(i)), new LinearLayout.LayoutParams(0, -2, 1));
        }
    }

    private View createCard(final CarouselCard card) {
        PromoCardLayout layout = new PromoCardLayout(getContext());
        ImageData image = card.getImage();
        layout.getSmartImageView().setImageBitmap(image == null ? null : image.getBitmap());
        layout.getTitleTextView().setText(card.getTitle());
        layout.getDescriptionTextView().setText(card.getDescription());
        layout.getCtaButtonView().setText(card.getCtaText());
        layout.getRatingView().setVisibility(GONE);
        layout.getDomainTextView().setVisibility(GONE);
        // The listener keeps its own card, so each tap reports the card it was made for.
        layout.setClickArea(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promoListener != null) {
                    promoListener.onBannerSelected(card);
                }
            }
        }, CARD_AREA);
        // Padding on each card spaces neighbouring cards apart.
        int margin = dimens.dpToPx(4);
        layout.setPadding(margin, margin, margin, margin);
        return layout;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every card of the grid is on screen once it is laid out.
        if (!cardsReported && !cards.isEmpty() && promoListener != null) {
            cardsReported = true;
            // A copy, so a later setBanner does not change the list the listener holds.
            promoListener.onCardsShown(new ArrayList<>(cards));
        }
    }

    @Override
    public int[] getNumbersOfCurrentShowingCards() {
        // Every card is on screen at once, so the result is all indexes in order; 3 cards give 0,
        // 1, 2.
        int[] result = new int[cards.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = i;
        }
        return result;
    }

    @Override
    public void setClickArea(ClickArea clickArea) {
        // Only the header's title and icon take the click listener; passing null clears an earlier
        // listener.
        titleView.setOnClickListener(clickArea.title || clickArea.all ? clickListener : null);
        iconView.setOnClickListener(clickArea.icon || clickArea.all ? clickListener : null);
    }

    @Override
    public void startVideo() {
        closeButton.setVisibility(VISIBLE);
    }

    @Override
    protected View getCloseButton() {
        return closeButton;
    }

    @Override
    protected ImageButton getSoundButton() {
        return soundButton;
    }

    @Override
    public void setVideoPosition(int position) {
    }

    @Override
    public void showBanner(AdBannerData banner) {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void setSoundEnabled(boolean isSoundEnabled) {
    }

    @Override
    public void resumeVideo() {
    }

    @Override
    public void stopVideo() {
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public void skipVideo() {
    }

    @Override
    public void closeVideo() {
    }

    @Override
    public void finishPlayback() {
    }

    @Override
    public void setTimeChanged(float seconds) {
    }
}
