/*
 * Builds a fixed-size card interstitial with a header (icon, title, domain/age line) below a close
 * button, a disclaimer, and a carousel filling the remaining height. Text sizes and the 64dp icon
 * width are constants rather than scaled to the screen, and every view is a direct child of this
 * layout. setBanner fills the views from an AdBannerData and hands its cards to the carousel.
 * setClickArea routes taps either to the whole layout or through onTouch and the clickableViews
 * map. The video overrides do nothing, except startVideo, which reveals the close button.
 */
package com.my.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.AdBannerData;
import com.my.target.core.models.banners.CarouselCard;

import java.util.HashMap;
import java.util.List;

public final class SimpleCardPromoView extends InterstitialPromoLayout implements View.OnTouchListener {

    private static final int CLOSE_BUTTON_ID = ViewUtils.generateViewId();
    private static final int ICON_ID = ViewUtils.generateViewId();
    private static final int TITLE_ID = ViewUtils.generateViewId();
    private static final int LAYOUT_ID = ViewUtils.generateViewId();
    private static final int CARDS_ID = ViewUtils.generateViewId();
    private static final int DISCLAIMER_ID = ViewUtils.generateViewId();
    private static final int DOMAIN_ID = ViewUtils.generateViewId();
    private final ImageButton closeButton;
    private final ViewUtils dimensions;

    private final ImageButton soundButton;
    private final TextView titleView;
    private final TextView domainView;
    private final TextView disclaimerView;
    private final IconImageView iconView;
    private final SimpleCardRecyclerView cardsView;

    /**
     * Maps each header view, and this layout, to whether a tap counts as a click; it is filled
     * only for a partial click area.
     */
    private final HashMap<View, Boolean> clickableViews;

    public SimpleCardPromoView(final Context context) {
        super(context, 0);
        // This is the same value onTouch applies on ACTION_DOWN, and white is the resting
        // background.
        ViewUtils.setSelectorBackground(this, Color.WHITE, -3806472);

        closeButton = new ImageButton(context);
        dimensions = ViewUtils.from(context);
        soundButton = new ImageButton(context);
        titleView = new TextView(context);
        domainView = new TextView(context);
        disclaimerView = new TextView(context);
        iconView = new IconImageView(context);
        RelativeLayout titleLayout = new RelativeLayout(context);

        titleLayout.setId(LAYOUT_ID);
        titleLayout.setPadding(dimensions.dpToPx(10), dimensions.dpToPx(0), dimensions.dpToPx(10), dimensions.dpToPx(0));
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The header is placed below the close button, so its top is offset by the button's
        // height.
        headerParams.addRule(RelativeLayout.BELOW, CLOSE_BUTTON_ID);
        titleLayout.setLayoutParams(headerParams);

        closeButton.setId(CLOSE_BUTTON_ID);
        closeButton.setContentDescription("close");
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // INVISIBLE keeps the button's space, so the header below it does not shift when
        // startVideo reveals it.
        closeButton.setVisibility(View.INVISIBLE);
        closeButton.setLayoutParams(closeLp);

        iconView.setId(ICON_ID);
        iconView.setContentDescription("icon");

        titleView.setId(TITLE_ID);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleLp.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        // These are fixed sizes: title 22 and domain 18, not scaled to the screen.
        titleView.setTextSize(22);
        titleView.setLayoutParams(titleLp);

        domainView.setId(DOMAIN_ID);
        RelativeLayout.LayoutParams domainLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        domainLp.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        domainLp.addRule(RelativeLayout.BELOW, TITLE_ID);
        domainView.setTextSize(18);
        domainView.setLines(1);
        domainView.setEllipsize(TextUtils.TruncateAt.END);
        domainView.setLayoutParams(domainLp);

        disclaimerView.setId(DISCLAIMER_ID);
        disclaimerView.setPadding(dimensions.dpToPx(10), dimensions.dpToPx(4), dimensions.dpToPx(10), dimensions.dpToPx(4));
        RelativeLayout.LayoutParams disclaimerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        disclaimerLp.addRule(RelativeLayout.BELOW, LAYOUT_ID);
        // Leaves a 12dp gap between the disclaimer and the cards.
        disclaimerLp.bottomMargin = dimensions.dpToPx(12);
        disclaimerView.setTextSize(18);
        disclaimerView.setLayoutParams(disclaimerLp);
        disclaimerView.setTextColor(Color.BLACK);
        cardsView = new SimpleCardRecyclerView(context);
        cardsView.setId(CARDS_ID);
        RelativeLayout.LayoutParams cardsRecyclerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The cards fill the height left under the disclaimer.
        cardsRecyclerLayoutParams.addRule(RelativeLayout.BELOW, DISCLAIMER_ID);
        cardsView.setPadding(0, 0, 0, dimensions.dpToPx(8));
        // The margin is written into the card layout manager, so SimpleCardRecyclerView must
        // already have one. It becomes the outer margin of the first and last cards.
        cardsView.setSideSlidesMargins(dimensions.dpToPx(10));
        cardsView.setLayoutParams(cardsRecyclerLayoutParams);

        // Added first, so the header, disclaimer and close button are drawn above it.
        addView(cardsView);

        titleLayout.addView(iconView);
        titleLayout.addView(titleView);
        titleLayout.addView(domainView);

        addView(titleLayout);
        addView(disclaimerView);
        addView(closeButton);
        clickableViews = new HashMap<>();
    }

    @Override
    public final View getCloseButton() {
        return closeButton;
    }

    @Override
    public final void pauseVideo() {
        //no op
    }

    @Override
    public final void resumeVideo() {
        //no op
    }

    @Override
    public final void setBanner(final AdBannerData adBannerData) {
        super.setBanner(adBannerData);
        // A provided close bitmap is preferred. Otherwise a 28dp icon is generated, and a null
        // result leaves the button's bitmap unchanged.
        ImageData icon = adBannerData.getCloseIcon();
        if (icon != null && icon.getBitmap() != null) {
            closeButton.setBitmap(icon.getBitmap(), true);
        } else {
            Bitmap closeIcon = IconFactory.createCloseIcon(dimensions.dpToPx(28));
            if (closeIcon != null) {
                closeButton.setBitmap(closeIcon, false);
            }
        }

        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageData mainImage = adBannerData.getIcon();
        int width = 0;
        int height = 0;
        if (mainImage != null) {
            width = mainImage.getWidth();
            height = mainImage.getHeight();
        }
        // The icon is 64dp wide, and its height follows the image's aspect ratio. For example, a
        // 100x150 image gives ratio 1.5, so the height is 1.5 times dpToPx(64). A missing image or
        // a zero dimension leaves WRAP_CONTENT.
        if (width != 0 && height != 0) {
            float ratio = height / (float) width;
            int desirableWidth = dimensions.dpToPx(64);
            int desirableHeight = (int) (dimensions.dpToPx(64) * ratio);
            iconLp.width = desirableWidth;
            iconLp.height = desirableHeight;
        }

        iconView.setLayoutParams(iconLp);

        if (mainImage != null) {
            iconView.setImageBitmap(mainImage.getBitmap());
        }

        titleView.setTextColor(Color.BLACK);

        titleView.setText(adBannerData.getTitle());

        String domain = adBannerData.getDomain();
        String ageRestrictions = adBannerData.getAgeRestrictions();
        // Builds "domain, age". The comma appears only when both parts are non-empty. When both
        // are empty the domain line becomes GONE.
        String domainAndAdvertisingLabel = "";

        if (!TextUtils.isEmpty(domain)) {
            domainAndAdvertisingLabel += domain;
        }

        if (!TextUtils.isEmpty(domainAndAdvertisingLabel) && !TextUtils.isEmpty(ageRestrictions)) {
            domainAndAdvertisingLabel += ", ";
        }

        if (!TextUtils.isEmpty(ageRestrictions)) {
            domainAndAdvertisingLabel += ageRestrictions;
        }

        if (!TextUtils.isEmpty(domainAndAdvertisingLabel)) {
            domainView.setText(domainAndAdvertisingLabel);
            domainView.setVisibility(VISIBLE);
        } else {
            domainView.setVisibility(GONE);
        }
        disclaimerView.setText(adBannerData.getDisclaimer());

        List<CarouselCard> cards = adBannerData.getCards();
        // The card list is passed on as returned, including null.
        cardsView.setCards(cards);
    }

    @Override
    public final void finishPlayback() {
        // no op
    }

    @Override
    public final void closeVideo() {
        // no op
    }

    @Override
    public final boolean isPlaying() {
        return false;
    }

    @Override
    public final boolean isCompleted() {
        return false;
    }

    @Override
    public final void startVideo() {
        // Reveals the close button, which has been INVISIBLE since construction.
        closeButton.setVisibility(VISIBLE);
    }

    @Override
    public final void showBanner(final AdBannerData adBannerData) {
        // no op
    }

    @Override
    public final void skipVideo() {
        // no op
    }

    @Override
    public final void stopVideo() {
        // no op
    }

    @Override
    public final ImageButton getSoundButton() {
        return soundButton;
    }

    @Override
    public final void setSoundEnabled(final boolean enabled) {
        //no op
    }

    @Override
    public final void setVideoPosition(final int position) {
        // no op
    }

    @Override
    public final void setTimeChanged(final float timeLeft) {
        // do nothing
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void setClickArea(final ClickArea clickArea) {

        // With "all", the entire layout is one click target with the highlight selector. Otherwise
        // the header views and the layout go through onTouch and the map. Card taps go to
        // promoListener either way.
        if (clickArea.all) {
            setOnClickListener(clickListener);
            ViewUtils.setSelectorBackground(this, Color.WHITE, -3806472);
            setClickable(true);
        } else {
            titleView.setOnTouchListener(this);
            domainView.setOnTouchListener(this);
            iconView.setOnTouchListener(this);
            disclaimerView.setOnTouchListener(this);
            // Registering the layout itself routes taps on its empty areas through the map, under
            // clickArea.banner.
            setOnTouchListener(this);
            clickableViews.put(titleView, clickArea.title);
            clickableViews.put(domainView, clickArea.domain);
            clickableViews.put(iconView, clickArea.icon);
            clickableViews.put(disclaimerView, clickArea.disclaimer);
            clickableViews.put(this, clickArea.banner);
        }
        cardsView.setOnPromoCardListener(promoListener);
    }

    @Override
    public final int[] getNumbersOfCurrentShowingCards() {
        // first is the first fully visible card and last is the last partly visible one. For
        // example, first 1 and last 3 give {1, 2, 3}. Either being -1 gives an empty array.
        final int first = cardsView.getCardLayoutManager().findFirstCompletelyVisibleItemPosition();
        final int last =  cardsView.getCardLayoutManager().findLastVisibleItemPosition();
        if (first == -1 || last == -1) {
            return new int[]{};
        } else {
            int[] result = new int[last - first + 1];
            for (int i = 0; i < result.length; i++) {
                result[i] = first + i;
            }
            return result;

        }
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // Views not in the map return false so normal handling continues; this covers every view
        // in "all" mode or before setClickArea.
        if (!clickableViews.containsKey(v)) {
            return false;
        }
        if (!clickableViews.get(v)) {
            // A view mapped to false consumes the touch, so the tap gives neither highlight nor
            // click.
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The highlight is applied to the whole layout, whichever view was touched.
                setBackgroundColor(-3806472);
                break;
            }
            case MotionEvent.ACTION_UP: {
                setBackgroundColor(Color.WHITE);
                // The click fires on ACTION_UP, passing the touched view, while CANCEL only
                // restores white.
                clickListener.onClick(v);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                setBackgroundColor(Color.WHITE);
                break;
            }
        }
        return true;
    }
}
