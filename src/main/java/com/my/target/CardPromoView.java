/*
 * Builds the card-style promo screen: a PromoCardsView fills the space above a bottom strip
 * holding an icon, a one-line title, a description line and a CTA button, and a close button sits
 * at the top right. setBanner fills these views from the banner data and passes its cards to the
 * cards view. setClickArea makes either the whole screen or only chosen parts report taps to the
 * inherited click listener. Part-wise taps go through onTouch, which looks each view up in
 * visibilityMap. The video methods required by the superclass do nothing here, except startVideo,
 * which reveals the close button.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.target.common.models.ImageData;

import java.util.HashMap;
import java.util.List;

public final class CardPromoView extends InterstitialPromoLayout implements View.OnTouchListener {

    /**
     * The ids are generated once, when the class loads, and every instance reuses them. The
     * RelativeLayout rules below (RIGHT_OF, LEFT_OF, BELOW, ABOVE) locate sibling views by these
     * ids.
     */
    private static final int CLOSE_BUTTON_ID = ViewUtils.generateViewId();
    private static final int ICON_ID = ViewUtils.generateViewId();
    private static final int TEXT_CONTAINER_ID = ViewUtils.generateViewId();
    private static final int TITLE_ID = ViewUtils.generateViewId();
    private static final int CONTENT_ID = ViewUtils.generateViewId();
    private static final int CTA_ID = ViewUtils.generateViewId();
    private static final int DESCRIPTION_CONTAINER_ID = ViewUtils.generateViewId();
    private static final int DESCRIPTION_ID = ViewUtils.generateViewId();

    private final ViewUtils dimens;
    private final PromoCardsView cardsView;
    private final RelativeLayout contentLayout;
    private final ImageButton closeButton;
    private final ImageButton soundButton;
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final Button ctaButton;
    private final SmartImageView iconImageView;
    /**
     * Maps each view handled part by part to whether a tap on it counts as a click. Only the
     * part-wise branch of setClickArea fills it, and onTouch reads it. onTouch ignores any view
     * that is not a key here.
     */
    private final HashMap<View, Boolean> visibilityMap;
    private com.my.target.core.models.banners.BannerData banner;

    public CardPromoView(Context context) {
        super(context, 0);

        visibilityMap = new HashMap<>();
        // Selector background of white plus the same colour onTouch paints while a part is held
        // down.
        ViewUtils.setSelectorBackground(this, Color.WHITE, -3806472);

        closeButton = new ImageButton(context);
        dimens = ViewUtils.from(context);
        soundButton = new ImageButton(context);
        titleTextView = new TextView(context);
        descriptionTextView = new TextView(context);
        iconImageView = new SmartImageView(context);
        ctaButton = new Button(context);

        // CTA
        ctaButton.setId(CTA_ID);
        ctaButton.setPadding(dimens.dpToPx(15), dimens.dpToPx(10), dimens.dpToPx(15), dimens.dpToPx(10));
        ctaButton.setMinimumWidth(dimens.dpToPx(100));
        ctaButton.setMaxEms(12);
        // A null transformation method keeps the CTA text exactly as the banner gives it, instead
        // of the button's default caps transformation.
        ctaButton.setTransformationMethod(null);
        ctaButton.setSingleLine();
        ctaButton.setTextSize(18);
        ctaButton.setEllipsize(TextUtils.TruncateAt.END);

        // setElevation exists only from API level 21, so older devices skip the shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            ctaButton.setElevation(dimens.dpToPx(2));
        }

        ViewUtils.setRoundedSelectorBackground(ctaButton, -16733198, -16746839, dimens.dpToPx(2));
        ctaButton.setTextColor(0xFFFFFFFF);

        LayoutParams ctaButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The CTA is pinned to the right edge of the strip. The title and description frames are
        // LEFT_OF it, so they get whatever width is left between the icon and the button.
        ctaButtonLayoutParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ctaButtonLayoutParams.setMargins(dimens.dpToPx(12),
                dimens.dpToPx(12),
                0,
                dimens.dpToPx(12));
        ctaButton.setLayoutParams(ctaButtonLayoutParams);

        // The bottom strip. It is aligned to the parent's bottom further down, and the cards view
        // is placed ABOVE it by CONTENT_ID.
        contentLayout = new RelativeLayout(context);
        contentLayout.setId(CONTENT_ID);
        contentLayout.setPadding(dimens.dpToPx(10),
                dimens.dpToPx(0),
                dimens.dpToPx(10),
                dimens.dpToPx(0));

        // close button
        closeButton.setId(CLOSE_BUTTON_ID);
        closeButton.setContentDescription("close");
        LayoutParams closeButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        closeButtonLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        // Hidden until startVideo is called.
        closeButton.setVisibility(View.GONE);
        closeButton.setLayoutParams(closeButtonLayoutParams);

        // image
        iconImageView.setId(ICON_ID);
        iconImageView.setContentDescription("icon");

        // title
        titleTextView.setLines(1);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTextSize(22);

        // frame layout for title
        FrameLayout textFrame = new FrameLayout(getContext());
        textFrame.setId(TEXT_CONTAINER_ID);
        LayoutParams textFrameLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textFrameLayoutParams.addRule(RIGHT_OF, ICON_ID);
        textFrameLayoutParams.addRule(LEFT_OF, CTA_ID);
        textFrame.setLayoutParams(textFrameLayoutParams);


        descriptionTextView.setId(DESCRIPTION_ID);
        descriptionTextView.setTextSize(18);
        descriptionTextView.setLines(1);
        descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);

        // frame layout for description below title
        FrameLayout descriptionFrame = new FrameLayout(getContext());
        descriptionFrame.setId(DESCRIPTION_CONTAINER_ID);
        LayoutParams descriptionFrameLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        descriptionFrameLayoutParams.addRule(RIGHT_OF, ICON_ID);
        descriptionFrameLayoutParams.addRule(BELOW, TEXT_CONTAINER_ID);
        descriptionFrameLayoutParams.addRule(LEFT_OF, CTA_ID);
        descriptionFrame.setLayoutParams(descriptionFrameLayoutParams);

        cardsView = new PromoCardsView(context);
        cardsView.setPadding(0, dimens.dpToPx(16), 0, dimens.dpToPx(12));
        cardsView.setSideSlidesMargins(dimens.dpToPx(10));

        // building view hierarchy
        contentLayout.addView(ctaButton);
        contentLayout.addView(iconImageView);
        titleTextView.setId(TITLE_ID);
        contentLayout.addView(textFrame);
        textFrame.addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        contentLayout.addView(descriptionFrame);
        descriptionFrame.addView(descriptionTextView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.setLayoutParams(contentLayoutParams);
        addView(contentLayout);

        LayoutParams cardsViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // MATCH_PARENT together with ABOVE CONTENT_ID makes the cards view fill the height from
        // the top down to the bottom strip.
        cardsViewLayoutParams.addRule(RelativeLayout.ABOVE, CONTENT_ID);
        cardsView.setLayoutParams(cardsViewLayoutParams);
        addView(cardsView);

        addView(closeButton);
    }

    @Override
    public void startVideo() {
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setClickArea(ClickArea clickArea) {
        // Whole-view mode: a tap anywhere on this view reports a click, and the selector
        // background is set again for the pressed look.
        if (clickArea.all) {
            setOnClickListener(clickListener);
            // The CTA is a button and would take the tap for itself, so it reports the click too.
            ctaButton.setOnClickListener(clickListener);
            ViewUtils.setSelectorBackground(this, Color.WHITE, -3806472);
            setClickable(true);
        } else {
            // Part-wise mode: touches on the title, description, icon, strip and this view go to
            // onTouch. The last two follow the banner flag in visibilityMap.
            titleTextView.setOnTouchListener(this);
            descriptionTextView.setOnTouchListener(this);
            iconImageView.setOnTouchListener(this);
            super.setOnTouchListener(this);
            contentLayout.setOnTouchListener(this);

            visibilityMap.put(titleTextView, clickArea.title);
            visibilityMap.put(descriptionTextView, clickArea.description);
            visibilityMap.put(iconImageView, clickArea.icon);
            visibilityMap.put(this, clickArea.banner);
            visibilityMap.put(contentLayout, clickArea.banner);

            // The CTA keeps the ordinary click route. When the CTA is outside the click area, it
            // loses its listener and is disabled.
            if (clickArea.cta) {
                ctaButton.setOnClickListener(clickListener);
            } else {
                ctaButton.setOnClickListener(null);
                ctaButton.setEnabled(false);
            }
        }
        // The cards view gets the promo listener in both modes.
        cardsView.setOnPromoCardListener(promoListener);
    }

    @Override
    public View getCloseButton() {
        return closeButton;
    }


    @Override
    public int[] getNumbersOfCurrentShowingCards() {
        // Visible positions come from the cards' layout manager. For example, first 2 and last 4
        // give [2, 3, 4]. If either end is -1, an empty array is returned.
        int from = cardsView.getCardLayoutManager().findFirstVisibleItemPosition();
        int to = cardsView.getCardLayoutManager().findLastVisibleItemPosition();
        if (from == -1 || to == -1) {
            return new int[0];
        }
        int result[] = new int[to - from + 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = from + i;
        }
        return result;
    }

    @Override
    public ImageButton getSoundButton() {
        return soundButton;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Views not in visibilityMap return false, so normal touch handling goes on for them.
        if (!visibilityMap.containsKey(v)) {
            return false;
        }

        final boolean clickable = visibilityMap.get(v);
        // A mapped part outside the click area still returns true. This consumes the touch so it
        // does nothing, rather than being passed on.
        if (!clickable) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN paints the whole view in the pressed colour, whichever part was touched.
                // CANCEL and UP paint it white again, and only UP reports the click, with the
                // touched part as the argument. Other actions are consumed without change.
                setBackgroundColor(-3806472);
                break;
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(0xFFFFFFFF);
                break;
            case MotionEvent.ACTION_UP:
                setBackgroundColor(0xFFFFFFFF);
                clickListener.onClick(v);
                break;
        }
        return true;
    }

    @Override
    public void setBanner(com.my.target.core.models.banners.AdBannerData banner) {
        // The superclass gets the banner first, then this view fills its own parts: the CTA text,
        // the close icon, the icon size and bitmap, the title, the description line and the cards.
        super.setBanner(banner);

        this.banner = banner;
        ctaButton.setText(banner.getCtaText());

        ImageData closeIcon = banner.getCloseIcon();
        // The banner's own close bitmap is used when loaded. Otherwise a 28dp icon is drawn. If
        // that also returns null, the close button keeps whatever bitmap it had.
        if (closeIcon != null && closeIcon.getBitmap() != null) {
            closeButton.setBitmap(closeIcon.getBitmap(), true);
        } else {
            Bitmap closeBitmap = IconFactory.createCloseIcon(dimens.dpToPx(28));
            if (closeBitmap != null) {
                closeButton.setBitmap(closeBitmap, false);
            }
        }

        // image and title
        RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        int imageWidth = 0;
        int imageHeight = 0;
        final ImageData image = banner.getIcon();
        if (image != null) {
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        }
        // Only with both dimensions known is the icon sized explicitly. Its width becomes 64dp,
        // and its height is 64dp scaled by height/width, truncated to an int. For example, a
        // 200x100 icon gets half of 64dp in height. Without dimensions the icon stays
        // WRAP_CONTENT.
        if (imageWidth != 0 && imageHeight != 0) {
            // if we are able to get the image dimensions then we can show it at proper proportions
            int minWidth = dimens.dpToPx(64);
            int maxWidth = dimens.dpToPx(64);
            imageHeight = (int) (maxWidth * ((float) imageHeight / imageWidth));
            imageWidth = minWidth;
            imageLayout.width = imageWidth;
            imageLayout.height = imageHeight;
        }
        iconImageView.setLayoutParams(imageLayout);

        if (image != null) {
            iconImageView.setImageBitmap(image.getBitmap());
        }

        titleTextView.setTextColor(0xFF000000);
        titleTextView.setText(banner.getTitle());

        String description = banner.getDescription();
        String category = banner.getCategory();
        StringBuilder descriptionTextString = new StringBuilder();
        if (!TextUtils.isEmpty(description)) {
            descriptionTextString.append(description);
        }

        // The separator is added only when both parts are present. "Puzzle" and "Games" give
        // "Puzzle, Games", while only "Games" gives "Games". When both are empty, the description
        // view is hidden further down.
        if (!TextUtils.isEmpty(descriptionTextString)
                && !TextUtils.isEmpty(category)) {
            descriptionTextString.append(", ");
        }
        if (!TextUtils.isEmpty(category)) {
            descriptionTextString.append(category);
        }

        // checking text
        if (descriptionTextString.length() > 0) {
            descriptionTextView.setText(descriptionTextString.toString());
            descriptionTextView.setVisibility(VISIBLE);
        } else {
            // descriptionText is empty and shouldn't be added to layout
            descriptionTextView.setVisibility(GONE);
        }

        List<com.my.target.core.models.banners.CarouselCard> cards = banner.getCards();
        cardsView.setCards(cards);
    }

    @Override
    public void setVideoPosition(int index) {
        // Do nothing
    }

    @Override
    public void skipVideo() {
        // Do nothing
    }

    @Override
    public void closeVideo() {
        // Do nothing
    }

    @Override
    public void finishPlayback() {
        // Do nothing
    }

    @Override
    public boolean isPlaying() {
        // Always false here, since no method of this class starts playback.
        return false;
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public void pauseVideo() {
        // Do nothing
    }

    @Override
    public void resumeVideo() {
        // Do nothing
    }

    @Override
    public void stopVideo() {
        // Do nothing
    }

    @Override
    public void showBanner(com.my.target.core.models.banners.AdBannerData banner) {
        // Do nothing
    }

    @Override
    public void setTimeChanged(float time) {
        // Do nothing
    }

    @Override
    public void setSoundEnabled(boolean autoPlay) {
        // Do nothing
    }
}
