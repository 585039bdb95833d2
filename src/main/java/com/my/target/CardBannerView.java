/*
 * Builds a card-carousel interstitial with a header (icon, bold title, domain/age line), a
 * disclaimer, a horizontally scrolling row of cards, and a close button aligned to the right. The
 * constructor sizes text and the icon from the screen's shorter side, and picks a card width
 * divisor from the screen's aspect ratio. setBanner fills every view from an AdBannerData and
 * hands its cards to the carousel. setClickArea makes either the whole layout or only selected
 * header views respond to taps, and the selected views go through onTouch. The video-control
 * overrides do nothing, except startVideo, which reveals the close button.
 */
package com.my.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.AdBannerData;
import com.my.target.core.models.banners.CarouselCard;

import java.util.HashMap;
import java.util.List;

public final class CardBannerView extends InterstitialPromoLayout implements View.OnTouchListener {

    private static final int CLOSE_BUTTON_ID = ViewUtils.generateViewId();
    private static final int ICON_ID = ViewUtils.generateViewId();
    private static final int TITLE_ID = ViewUtils.generateViewId();
    private static final int DISCLAIMER_ID = ViewUtils.generateViewId();
    private static final int LAYOUT_ID = ViewUtils.generateViewId();
    private static final int DOMAIN_ID = ViewUtils.generateViewId();
    private static final int CARDS_ID = ViewUtils.generateViewId();
    /**
     * Static, so each construction overwrites the value for every instance; the constructor stores
     * the screen-scaled size here and copies it into sharedTextSize.
     */
    static int textSize = 18;
    static int sharedTextSize = 18;
    /**
     * Icon width in dp before dpToPx conversion; the constructor replaces it with 96 scaled to the
     * screen.
     */
    private int imageSize = 96;
    /**
     * Width divisor given to ScalingCardLayoutManager in portrait; the constructor picks it from
     * the screen's aspect ratio.
     */
    private float cardScale = 1.5f;
    private final ImageButton closeButton;
    private final ViewUtils dimensions;

    private final ImageButton soundButton;
    private final TextView titleView;
    private final TextView domainView;
    private final IconImageView iconView;
    private final PromoCardRecyclerView cardsView;
    private final TextView disclaimerView;

    /**
     * Maps each header view, and this layout itself, to whether a tap on it counts as a click; it
     * is filled only when setClickArea gets a partial click area.
     */
    private final HashMap<View, Boolean> clickableViews;

    public CardBannerView(final Context context) {
        super(context, 0);
        // This is the same value onTouch applies on ACTION_DOWN, and white is the resting
        // background.
        ViewUtils.setSelectorBackground(this, Color.WHITE, -3806472);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The metrics are filled only when the window service is available; otherwise they keep
        // the values a fresh DisplayMetrics has.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        float density = metrics.density;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Near-square screens get the larger divisor and so narrower cards. For example, 1536x2048
        // gives 1.33, which is under 1.5, so cardScale is 2.5; 1080x1920 gives 1.78, so cardScale
        // is 1.5.
        if (((float) Math.max(width, height)) / Math.min(width, height) < 1.5f) {
            cardScale = 2.5f;
        } else {
            cardScale = 1.5f;
        }

        // This reduces to the shorter side in dp divided by 600, so a 600dp side scales by exactly
        // 1. For a 360dp side the factor is 0.6, which gives titlePaddingBottom 18, textSize 10
        // (10.8 truncated) and imageSize 57.
        float scaleFactor = (Math.min(width / density, height / density) - 600.0f) / 600.0f + 1.0f;
        int titlePaddingBottom = (int) (scaleFactor * 30.0f);
        textSize = (int) (18.0f * scaleFactor);
        imageSize = (int) (scaleFactor * 96.0f);
        // These static values are shared with every other instance and are replaced the next time
        // this constructor runs.
        sharedTextSize = textSize;

        closeButton = new ImageButton(context);
        dimensions = ViewUtils.from(context);
        soundButton = new ImageButton(context);
        titleView = new TextView(context);
        domainView = new TextView(context);
        iconView = new IconImageView(context);
        RelativeLayout titleLayout = new RelativeLayout(context);

        titleLayout.setId(LAYOUT_ID);
        titleLayout.setPadding(dimensions.dpToPx(20), dimensions.dpToPx(0), dimensions.dpToPx(20), dimensions.dpToPx(0));

        closeButton.setId(CLOSE_BUTTON_ID);
        closeButton.setContentDescription("close");
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeLp.setMargins(dimensions.dpToPx(10), dimensions.dpToPx(10), dimensions.dpToPx(10), dimensions.dpToPx(10));
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The button stays GONE, taking no space, until startVideo shows it.
        closeButton.setVisibility(GONE);
        closeButton.setLayoutParams(closeLp);

        disclaimerView = new TextView(context);

        disclaimerView.setId(DISCLAIMER_ID);
        disclaimerView.setTextColor(Color.BLACK);
        disclaimerView.setTextSize(textSize);
        disclaimerView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams disclaimerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        disclaimerLayoutParams.setMargins(dimensions.dpToPx(20), 0, dimensions.dpToPx(20), 0);
        // The disclaimer sits under the header (LAYOUT_ID), and the cards sit under the disclaimer
        // (DISCLAIMER_ID). These rules resolve only because all three views are children of the
        // same inner layout.
        disclaimerLayoutParams.addRule(RelativeLayout.BELOW, LAYOUT_ID);
        disclaimerView.setLayoutParams(disclaimerLayoutParams);

        iconView.setId(ICON_ID);
        iconView.setContentDescription("icon");

        titleView.setId(TITLE_ID);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.setMargins(dimensions.dpToPx(4), 0, dimensions.dpToPx(4), 0);
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(null, Typeface.BOLD);
        titleLp.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        // The title uses the scaled 30 held in titlePaddingBottom, while the domain and disclaimer
        // use the scaled 18.
        titleView.setTextSize(titlePaddingBottom);
        titleView.setLayoutParams(titleLp);

        RelativeLayout.LayoutParams domainLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        domainLp.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        domainLp.addRule(RelativeLayout.BELOW, TITLE_ID);
        domainLp.setMargins(dimensions.dpToPx(4), 0, dimensions.dpToPx(4), 0);
        domainView.setId(DOMAIN_ID);
        domainView.setTextSize(textSize);
        domainView.setLines(1);
        domainView.setEllipsize(TextUtils.TruncateAt.END);
        domainView.setLayoutParams(domainLp);
        cardsView = new PromoCardRecyclerView(context);
        cardsView.setId(CARDS_ID);
        cardsView.setPadding(0, dimensions.dpToPx(16), 0, dimensions.dpToPx(12));
        int sideSlidesMargin = dimensions.dpToPx(20);
        // The margin is written straight into the card layout manager, so PromoCardRecyclerView
        // must already have its manager. The margin becomes the outer margin of the first and last
        // cards.
        cardsView.setSideSlidesMargins(sideSlidesMargin);

        RelativeLayout.LayoutParams sideSlideParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sideSlideParams.addRule(RelativeLayout.BELOW, DISCLAIMER_ID);
        cardsView.setLayoutParams(sideSlideParams);

        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams textAreaLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Asks the inner layout, which holds header, disclaimer and cards, to be centred
        // vertically in this view.
        textAreaLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        layout.setLayoutParams(textAreaLp);
        titleLayout.addView(iconView);
        titleLayout.addView(titleView);
        titleLayout.addView(domainView);

        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.setMargins(0, dimensions.dpToPx(20), 0, 0);
        titleLayout.setLayoutParams(headerParams);

        layout.addView(titleLayout);
        layout.addView(disclaimerView);
        layout.addView(cardsView);

        addView(layout);
        // The close button is added after the inner layout, so it is drawn above it.
        addView(closeButton);

        // Starts empty and stays empty when the click area is "all", so onTouch then ignores every
        // view.
        clickableViews = new HashMap<>();
    }

    @Override
    public final View getCloseButton() {
        return closeButton;
    }

    @Override
    public final void setBanner(final AdBannerData adBannerData) {
        super.setBanner(adBannerData);

        // A provided close bitmap is preferred. Otherwise a 28dp icon is generated, and if
        // generation returns null the button keeps whatever bitmap it had.
        ImageData icon = adBannerData.getCloseIcon();
        if (icon != null && icon.getBitmap() != null) {
            this.closeButton.setBitmap(icon.getBitmap(), true);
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
        // The icon is imageSize dp wide, and its height follows the image's aspect ratio. For
        // example, a 200x100 image with imageSize 96 gives ratio 0.5, width dpToPx(96) and half
        // that for height. A missing image, or a zero dimension, leaves the icon at WRAP_CONTENT.
        if (width != 0 && height != 0) {
            float ratio = height / (float) width;
            int desirableWidth = dimensions.dpToPx(imageSize);
            int desirableHeight = (int) (dimensions.dpToPx(imageSize) * ratio);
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
        // Builds "domain, age". The comma is added only when both parts are non-empty, and an age
        // label alone appears without it. When both are empty the domain line is GONE and frees
        // its space.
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
        // This is the only video override with an effect: it reveals the close button, which has
        // been GONE since construction.
        closeButton.setVisibility(VISIBLE);
    }

    @Override
    public final void finishPlayback() {
        // no op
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
    public final void pauseVideo() {
        // no op
    }

    @Override
    public final void resumeVideo() {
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
        //no op
    }

    @Override
    public final void setTimeChanged(final float timeLeft) {
        // do nothing
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void setClickArea(final ClickArea clickArea) {

        // With "all", the entire layout becomes one click target with the highlight selector.
        // Otherwise every header view and the layout get onTouch, and the map decides which taps
        // click. In both cases card taps go to promoListener.
        if (clickArea.all) {
            setOnClickListener(clickListener);
            ViewUtils.setSelectorBackground(this, Color.WHITE, -3806472);
            setClickable(true);
        } else {
            titleView.setOnTouchListener(this);
            domainView.setOnTouchListener(this);
            iconView.setOnTouchListener(this);
            disclaimerView.setOnTouchListener(this);
            // Registering the layout itself sends taps on its empty areas through the same map,
            // under clickArea.banner.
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
    protected final void setLayoutOrientation(final int orientation) {
        super.setLayoutOrientation(orientation);
        ScalingLayoutManager managerScaling = cardsView.getCardLayoutManager();
        // Portrait uses cardScale from the constructor; any other orientation divides by 3.8, so a
        // 1920px-wide parent gets cards about 505px wide. The cast requires the carousel's manager
        // to be a ScalingCardLayoutManager.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((ScalingCardLayoutManager) managerScaling).setScaleRatio(cardScale);
        } else {
            ((ScalingCardLayoutManager) managerScaling).setScaleRatio(3.8f);
        }
    }

    @Override
    public final int[] getNumbersOfCurrentShowingCards() {
        // first is the first fully visible card and last is the last card that is at least partly
        // visible. So a half-shown card at the end is counted, but one at the start is not. For
        // example, first 2 and last 4 give {2, 3, 4}.
        final int first = cardsView.getCardLayoutManager().findFirstCompletelyVisibleItemPosition();
        final int last =  cardsView.getCardLayoutManager().findLastVisibleItemPosition();
        // -1 means there is no such item, for example no cards or no fully visible card, and the
        // result is an empty array.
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
        // before setClickArea and every view in "all" mode.
        if (!clickableViews.containsKey(v)) {
            return false;
        }
        // A view mapped to false consumes the touch without highlight or click, so the tap does
        // nothing.
        if (!clickableViews.get(v)) {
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
                // The click fires on ACTION_UP, passing the touched view. Other actions, such as
                // MOVE, leave the background as it is.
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

    /**
     * Card layout manager that sets each card's width to the parent width divided by scaleRatio,
     * instead of using ScalingLayoutManager's derivation, while keeping the edge-margin rule.
     */
    static final class ScalingCardLayoutManager extends ScalingLayoutManager {
        private float scaleRatio = 2.5f;

        ScalingCardLayoutManager(final Context context) {
            super(context);
        }

        @Override
        public final void measureChildWithMargins(final View child, final int widthUsed, final int heightUsed) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int parentWidth = getWidth();
            // This value is used as the width size in the measure spec below. For example, a
            // 1080px parent with ratio 1.5 gives 720px-wide cards.
            int childHeight = (int) (parentWidth / scaleRatio);
            int side = spacing;
            // When no side margin is set, spacing is stored into the shared sideSlidesMargin. From
            // then on the edge cards keep that value until a non-zero margin replaces it.
            if (sideSlidesMargin == 0) {
                sideSlidesMargin = side;
            }
            // edge cards get the side slide margin on their outer side
            if (getItemViewType(child) == 1) {
                lp.leftMargin = sideSlidesMargin;
                lp.rightMargin = side;
            } else if (getItemViewType(child) == 2) {
                lp.rightMargin = sideSlidesMargin;
                lp.leftMargin = side;
            } else {
                lp.leftMargin = side;
                lp.rightMargin = side;
            }

            // The width spec uses the computed width; the height spec uses the child's own
            // lp.height. Padding, margins and already used space are subtracted from both.
            child.measure(RecyclerView.LayoutManager.getChildMeasureSpec(getWidth(), getWidthMode(), getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed , childHeight, canScrollHorizontally()),
                    RecyclerView.LayoutManager.getChildMeasureSpec(getHeight(), getHeightMode(),getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height, canScrollVertically()));
        }

        /**
         * The ratio is read only while measuring, so a change takes effect on the next layout
         * pass.
         */
        final void setScaleRatio(final float scaleRatio) {
            this.scaleRatio = scaleRatio;
        }
    }
}
