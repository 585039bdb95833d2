/*
 * Lays out one promo card inside a 1dp border. An image runs across the top. Below it, a content
 * area holds a bold title of up to two lines, a grey description of up to two lines, a star
 * rating, a domain line and a CTA button centred at the bottom. The class sets no content itself;
 * its getters expose the views to be filled. setClickArea records for each part whether a tap
 * counts as a click and sends every part's touches to onTouch. onTouch draws the pressed state and
 * reports clicks on release to the stored listener.
 */
package com.my.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

public final class PromoCardLayout extends RelativeLayout implements View.OnTouchListener {

    private static final int CTA_BUTTON_ID = ViewUtils.generateViewId();
    private static final int IMAGE_ID = ViewUtils.generateViewId();
    private static final int TITLE_ID = ViewUtils.generateViewId();
    private static final int DESCRIPTION_ID = ViewUtils.generateViewId();
    private static final int RATING_ID = ViewUtils.generateViewId();
    private static final int DOMAIN_ID = ViewUtils.generateViewId();
    /**
     * Maps each part to whether a tap on it counts as a click. setClickArea fills it and onTouch
     * reads it, and views missing from it get no handling from onTouch.
     */
    private final HashMap<View, Boolean> visibilityMap;

    private final ViewUtils dimens;
    private final SmartImageView smartImageView;
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final Button ctaButton;
    private final StarsRatingView ratingView;
    private final TextView domainTextView;
    private final RelativeLayout contentLayout;
    /**
     * Set by setClickArea. While it is null, onTouch still draws pressed states but reports no
     * click.
     */
    private View.OnClickListener clickListener;

    public PromoCardLayout(Context context) {
        super(context);
        visibilityMap = new HashMap<>();
        dimens = ViewUtils.from(context);

        smartImageView = new SmartImageView(context);
        titleTextView = new TextView(context);
        descriptionTextView = new TextView(context);
        ctaButton = new Button(context);
        ratingView = new StarsRatingView(context);
        domainTextView = new TextView(context);
        contentLayout = new RelativeLayout(context);

        // Bordered background for the card. onTouch repeats this exact call to restore the card
        // after a press, so both places must change together.
        ViewUtils.setBorderedBackground(this, 0, 0, -3355444, dimens.dpToPx(1), 0);
        // 1dp padding on every side keeps the children inside the 1dp border.
        setPadding(dimens.dpToPx(1), dimens.dpToPx(1), dimens.dpToPx(1), dimens.dpToPx(1));

        // adding content layout under image view
        LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The content area fills everything below the image, because IMAGE_ID is a sibling of it
        // inside this layout.
        contentLayoutParams.addRule(RelativeLayout.BELOW, IMAGE_ID);
        contentLayout.setLayoutParams(contentLayoutParams);

        // smart image
        smartImageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        smartImageView.setId(IMAGE_ID);

        // CTA
        ctaButton.setId(CTA_BUTTON_ID);
        ctaButton.setPadding(dimens.dpToPx(15), dimens.dpToPx(10), dimens.dpToPx(15), dimens.dpToPx(10));
        ctaButton.setMinimumWidth(dimens.dpToPx(100));
        ctaButton.setTransformationMethod(null);
        ctaButton.setSingleLine();
        ctaButton.setTextSize(18);
        ctaButton.setEllipsize(TextUtils.TruncateAt.END);

        // setElevation exists only from API level 21.
        if (Build.VERSION.SDK_INT >= 21) {
            ctaButton.setElevation(dimens.dpToPx(2));
        }

        ViewUtils.setRoundedSelectorBackground(ctaButton, -16733198, -16746839, dimens.dpToPx(2));
        ctaButton.setTextColor(0xFFFFFFFF);

        LayoutParams ctaButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The CTA sits centred at the bottom of the content area. The rating and domain views
        // stack on it with ABOVE rules, and the description frame is held between the title and
        // the rating.
        ctaButtonLayoutParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ctaButtonLayoutParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        ctaButtonLayoutParams.setMargins(dimens.dpToPx(12),
                dimens.dpToPx(12),
                dimens.dpToPx(12),
                dimens.dpToPx(12));
        ctaButton.setLayoutParams(ctaButtonLayoutParams);

        // title
        titleTextView.setId(TITLE_ID);
        titleTextView.setTextSize(18);
        titleTextView.setTextColor(0xFF000000);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setMaxLines(2);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setPadding(dimens.dpToPx(12),
                dimens.dpToPx(6),
                dimens.dpToPx(1),
                dimens.dpToPx(1));
        titleTextView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // frame layout for description below title
        FrameLayout descriptionFrame = new FrameLayout(getContext());
        LayoutParams descriptionFrameParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The description frame is BELOW the title and ABOVE the rating. Both are siblings inside
        // contentLayout, so the ids resolve there.
        descriptionFrameParams.addRule(BELOW, TITLE_ID);
        descriptionFrameParams.addRule(ABOVE, RATING_ID);
        descriptionFrame.setLayoutParams(descriptionFrameParams);

        // description
        descriptionTextView.setId(DESCRIPTION_ID);
        descriptionTextView.setTextColor(0xFF888888);
        descriptionTextView.setMaxLines(2);
        descriptionTextView.setTextSize(18);
        descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionTextView.setPadding(dimens.dpToPx(12),
                dimens.dpToPx(1),
                dimens.dpToPx(1),
                dimens.dpToPx(12));
        descriptionTextView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // rating
        ratingView.setId(RATING_ID);
        ratingView.setStarSize(dimens.dpToPx(18));
        ratingView.setStarsPadding(dimens.dpToPx(4));
        LayoutParams ratingLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ratingLayoutParams.addRule(RelativeLayout.ABOVE, CTA_BUTTON_ID);
        ratingLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ratingView.setLayoutParams(ratingLayoutParams);

        // domain name
        domainTextView.setId(DOMAIN_ID);
        LayoutParams domainTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        domainTextViewLayoutParams.topMargin = dimens.dpToPx(4);
        domainTextViewLayoutParams.rightMargin = dimens.dpToPx(4);
        // The domain line uses the same ABOVE and CENTER_HORIZONTAL rules as the rating, plus
        // small top and right margins.
        domainTextViewLayoutParams.addRule(RelativeLayout.ABOVE, CTA_BUTTON_ID);
        domainTextViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        domainTextView.setLayoutParams(domainTextViewLayoutParams);

        // building view hierarchy
        addView(smartImageView);
        addView(contentLayout);
        contentLayout.addView(titleTextView);
        descriptionFrame.addView(descriptionTextView);
        contentLayout.addView(descriptionFrame);
        contentLayout.addView(ctaButton);
        contentLayout.addView(ratingView);
        contentLayout.addView(domainTextView);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setClickArea(View.OnClickListener clickListener, ClickArea clickArea) {
        this.clickListener = clickListener;

        // A null listener or null click area clears both click listeners and returns before any
        // touch listener is attached.
        if (clickListener == null || clickArea == null) {
            super.setOnClickListener(null);
            ctaButton.setOnClickListener(null);
            return;
        }

        // Every part, the CTA included, routes its touches through onTouch, so the CTA's own click
        // listener plays no part on this path.
        super.setOnTouchListener(this);
        contentLayout.setOnTouchListener(this);
        smartImageView.setOnTouchListener(this);
        titleTextView.setOnTouchListener(this);
        descriptionTextView.setOnTouchListener(this);
        ratingView.setOnTouchListener(this);
        domainTextView.setOnTouchListener(this);
        ctaButton.setOnTouchListener(this);

        // Each part is clickable if its own flag or the "all" flag is set. For example, with title
        // true and all false, a tap on the title reports a click, while a tap on the rating is
        // consumed silently.
        visibilityMap.put(smartImageView, clickArea.image || clickArea.all);
        visibilityMap.put(this, clickArea.banner || clickArea.all);
        visibilityMap.put(contentLayout, clickArea.banner || clickArea.all);
        visibilityMap.put(titleTextView, clickArea.title || clickArea.all);
        visibilityMap.put(descriptionTextView, clickArea.description || clickArea.all);
        visibilityMap.put(ratingView, clickArea.rating || clickArea.all);
        visibilityMap.put(domainTextView, clickArea.domain || clickArea.all);
        visibilityMap.put(ctaButton, clickArea.cta || clickArea.all);
    }

    public Button getCtaButtonView() {
        return ctaButton;
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    public TextView getDomainTextView() {
        return domainTextView;
    }

    public StarsRatingView getRatingView() {
        return ratingView;
    }

    public SmartImageView getSmartImageView() {
        return smartImageView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Views not in the map return false and keep their normal touch handling.
        if (!visibilityMap.containsKey(v)) {
            return false;
        }

        final boolean clickable = visibilityMap.get(v);
        // The view's clickable state is reset from the map on every event.
        v.setClickable(clickable);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (clickable) {
                    // Returning true below stops the button's own touch handling, so the CTA's
                    // pressed state is set by hand. Every other part highlights the whole card
                    // instead.
                    if (v == ctaButton) {
                        ctaButton.setPressed(true);
                    } else {
                        setBackgroundColor(-3806472);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (clickable) {
                    if (v == ctaButton) {
                        ctaButton.setPressed(false);
                    } else {
                        // Restores the bordered background that the DOWN highlight replaced.
                        ViewUtils.setBorderedBackground(this, 0, 0, -3355444, dimens.dpToPx(1), 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only the parts in the click area report the click on UP.
                if (clickable && clickListener != null) {
                    clickListener.onClick(v);
                }
                if (clickable) {
                    if (v == ctaButton) {
                        ctaButton.setPressed(false);
                    } else {
                        ViewUtils.setBorderedBackground(this, 0, 0, -3355444, dimens.dpToPx(1), 0);
                    }
                }
                break;
        }
        // Every mapped view consumes the event, whether or not it is clickable.
        return true;
    }
}
