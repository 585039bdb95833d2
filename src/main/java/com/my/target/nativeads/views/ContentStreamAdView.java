package com.my.target.nativeads.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.target.AgeRestrictionView;
import com.my.target.IconImageView;
import com.my.target.Logger;
import com.my.target.PromoCardRecyclerView;
import com.my.target.StarsRatingView;
import com.my.target.ViewUtils;
import com.my.target.common.models.ImageData;
import com.my.target.core.banners.AdBanner;

public class ContentStreamAdView extends RelativeLayout
{
    private static final int ageRestrictionId;
    private static final int iconImageId;
    private static final int titleContainerId;
    private static final int titleId;
    private static final int domainOrCategoryId;
    private static final int descriptionId;
    private static final int advertisingId;
    private static final int titleAnchorId;
    private static final int secondTitleId;
    private static final int secondDomainOrCategoryId;
    private static final int ctaButtonId;
    private static final int starsRatingId;
    private static final int votesId;
    private static final int starsContainerId;
    private final Button ctaButtonView;
    private final AgeRestrictionView ageRestrictionTextView;
    private final TextView advertisingTextView;
    private final IconImageView iconImageView;
    private final TextView titleTextView;
    private final TextView domainOrCategoryTextView;
    private final TextView descriptionTextView;
    private final TextView secondTitleTextView;
    private final TextView secondDomainOrCategoryTextView;
    private final StarsRatingView starsRatingView;
    private final TextView votesTextView;
    private final TextView disclaimerTextView;
    private final LinearLayout starsContainer;
    private final LinearLayout titleContainer;
    private RelativeLayout.LayoutParams disclaimerLayoutParams;
    private MediaAdView mediaAdView;
    private AdBanner adBanner;
    private PromoCardRecyclerView promoCardRecyclerView;
    private final ViewUtils uiHelper;

    /**
     * Passing null attributes and a zero style falls through to the three-argument constructor, so
     * every path builds the same layout.
     */
    public ContentStreamAdView(final Context context) {
        this(context, null);
    }

    public ContentStreamAdView(final Context context, final AttributeSet set) {
        this(context, set, 0);
    }

    /**
     * Test ids are set on the container and the main children so each can be found by a fixed tag;
     * the layout is built last, once all child views exist.
     */
    public ContentStreamAdView(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        this.ageRestrictionTextView = new AgeRestrictionView(context);
        this.advertisingTextView = new TextView(context);
        this.iconImageView = new IconImageView(context);
        this.titleContainer = new LinearLayout(context);
        this.titleTextView = new TextView(context);
        this.domainOrCategoryTextView = new TextView(context);
        this.descriptionTextView = new TextView(context);
        this.secondTitleTextView = new TextView(context);
        this.secondDomainOrCategoryTextView = new TextView(context);
        this.starsContainer = new LinearLayout(context);
        this.starsRatingView = new StarsRatingView(context);
        this.votesTextView = new TextView(context);
        this.disclaimerTextView = new TextView(context);
        this.ctaButtonView = new Button(context);
        this.uiHelper = ViewUtils.from(context);
        ViewUtils.setTestId(this, "ad_view");
        ViewUtils.setTestId(this.ageRestrictionTextView, "age_bordered");
        ViewUtils.setTestId(this.advertisingTextView, "advertising_label");
        ViewUtils.setTestId(this.titleTextView, "title_text");
        ViewUtils.setTestId(this.descriptionTextView, "description_text");
        ViewUtils.setTestId(this.secondTitleTextView, "title_text_2");
        ViewUtils.setTestId(this.starsRatingView, "rating_view");
        ViewUtils.setTestId(this.votesTextView, "votes_text");
        ViewUtils.setTestId(this.disclaimerTextView, "disclaimer_text");
        ViewUtils.setTestId(this.ctaButtonView, "cta_button");
        ViewUtils.setTestId(this.iconImageView, "icon_image");
        this.initLayout();
    }

    private void applyTextStyles() {
        // Text sizes use unit 2, which is scaled pixels, so they follow the user's font size
        // setting; typeface style 1 is bold.
        this.ageRestrictionTextView.setTextColor(-6710887);
        this.ageRestrictionTextView.setBorder(1, -6710887);
        this.ageRestrictionTextView.setBackgroundColor(0);
        this.advertisingTextView.setTextSize(2, 14.0f);
        this.advertisingTextView.setTextColor(-6710887);
        this.titleTextView.setTextColor(-16777216);
        this.titleTextView.setTextSize(2, 16.0f);
        this.titleTextView.setTypeface(null, 1);
        this.domainOrCategoryTextView.setTextColor(-6710887);
        this.domainOrCategoryTextView.setTextSize(2, 14.0f);
        this.descriptionTextView.setTextColor(-16777216);
        this.descriptionTextView.setTextSize(2, 14.0f);
        this.secondTitleTextView.setTextColor(-16777216);
        this.secondTitleTextView.setTextSize(2, 16.0f);
        this.secondTitleTextView.setTypeface(null, 1);
        this.secondDomainOrCategoryTextView.setTextColor(-6710887);
        this.secondDomainOrCategoryTextView.setTextSize(2, 14.0f);
        this.votesTextView.setTextColor(-6710887);
        this.votesTextView.setTextSize(2, 14.0f);
        this.disclaimerTextView.setTextColor(-6710887);
        this.disclaimerTextView.setTextSize(2, 12.0f);
        this.ctaButtonView.setTextColor(-16748844);
    }

    private void initLayout() {
        // One 12 dp value is used for padding on all four sides; dpToPx makes it the same physical
        // size on any screen density.
        final int b = this.uiHelper.dpToPx(12);
        this.setPadding(b, b, b, b);
        this.ageRestrictionTextView.setId(ContentStreamAdView.ageRestrictionId);
        this.ageRestrictionTextView.setBorder(1, -7829368);
        // Only a left padding of 2 dp is given, so the text sits just inside the left edge of the
        // border.
        this.ageRestrictionTextView.setPadding(this.uiHelper.dpToPx(2), 0, 0, 0);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.rightMargin = this.uiHelper.dpToPx(9);
        this.ageRestrictionTextView.setLayoutParams(layoutParams);
        this.advertisingTextView.setId(ContentStreamAdView.advertisingId);
        final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 1 is RIGHT_OF, so the advertising label follows the age badge on the first row,
        // with the badge's 9 dp right margin between them.
        layoutParams2.addRule(1, ContentStreamAdView.ageRestrictionId);
        this.advertisingTextView.setLayoutParams(layoutParams2);
        this.iconImageView.setId(ContentStreamAdView.iconImageId);
        final RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(this.uiHelper.dpToPx(54), this.uiHelper.dpToPx(54));
        // Rule 3 is BELOW, so the 54 dp icon starts under the advertising label, 9 dp lower.
        layoutParams3.addRule(3, ContentStreamAdView.advertisingId);
        layoutParams3.topMargin = this.uiHelper.dpToPx(9);
        this.iconImageView.setLayoutParams(layoutParams3);
        this.titleContainer.setId(ContentStreamAdView.titleContainerId);
        this.titleContainer.setOrientation(1);
        // The minimum height equals the icon size, so the block beside the icon is never shorter
        // than the icon and rows placed after it stay aligned.
        this.titleContainer.setMinimumHeight(this.uiHelper.dpToPx(54));
        // Width -1 is MATCH_PARENT, so the title block fills the space to the right of the icon;
        // -2 elsewhere is WRAP_CONTENT.
        final RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams4.addRule(3, ContentStreamAdView.advertisingId);
        layoutParams4.addRule(1, ContentStreamAdView.iconImageId);
        layoutParams4.leftMargin = this.uiHelper.dpToPx(9);
        layoutParams4.topMargin = this.uiHelper.dpToPx(2);
        this.titleContainer.setLayoutParams(layoutParams4);
        this.titleTextView.setId(ContentStreamAdView.titleId);
        // These children sit inside a LinearLayout, which only honours the margin values of these
        // RelativeLayout params and ignores any rules.
        this.titleTextView.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
        this.domainOrCategoryTextView.setId(ContentStreamAdView.domainOrCategoryId);
        final RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams5.topMargin = this.uiHelper.dpToPx(2);
        this.domainOrCategoryTextView.setLayoutParams(layoutParams5);
        this.descriptionTextView.setId(ContentStreamAdView.descriptionId);
        final RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams6.topMargin = this.uiHelper.dpToPx(2);
        this.descriptionTextView.setLayoutParams(layoutParams6);
        this.secondTitleTextView.setId(ContentStreamAdView.secondTitleId);
        final RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(-2, -2);
        // The second title is anchored by id below this anchor id; the stars row, the second
        // domain line and the button are in turn placed below the second title.
        layoutParams7.addRule(3, ContentStreamAdView.titleAnchorId);
        layoutParams7.topMargin = this.uiHelper.dpToPx(2);
        this.secondTitleTextView.setLayoutParams(layoutParams7);
        this.secondDomainOrCategoryTextView.setId(ContentStreamAdView.secondDomainOrCategoryId);
        final RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams8.addRule(3, ContentStreamAdView.secondTitleId);
        this.secondDomainOrCategoryTextView.setLayoutParams(layoutParams8);
        this.starsContainer.setId(ContentStreamAdView.starsContainerId);
        this.starsContainer.setOrientation(0);
        final RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams9.addRule(3, ContentStreamAdView.secondTitleId);
        this.starsContainer.setLayoutParams(layoutParams9);
        this.starsRatingView.setId(ContentStreamAdView.starsRatingId);
        // The rating bar gets a fixed 73 by 12 dp, with 4 dp above and to its right to separate it
        // from the votes count.
        final LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(this.uiHelper.dpToPx(73), this.uiHelper.dpToPx(12));
        layoutParams10.topMargin = this.uiHelper.dpToPx(4);
        layoutParams10.rightMargin = this.uiHelper.dpToPx(4);
        this.starsRatingView.setLayoutParams(layoutParams10);
        this.votesTextView.setId(ContentStreamAdView.votesId);
        (this.disclaimerLayoutParams = new RelativeLayout.LayoutParams(-2, -2)).addRule(3, ContentStreamAdView.starsContainerId);
        this.disclaimerTextView.setLayoutParams(this.disclaimerLayoutParams);
        this.ctaButtonView.setId(ContentStreamAdView.ctaButtonId);
        this.ctaButtonView.setPadding(this.uiHelper.dpToPx(10), 0, this.uiHelper.dpToPx(10), 0);
        // With at most 8 ems, one line and an end ellipsis, a long label is cut to fit and cannot
        // widen or wrap the button past its fixed 30 dp height.
        this.ctaButtonView.setMaxEms(8);
        this.ctaButtonView.setLines(1);
        this.ctaButtonView.setEllipsize(TextUtils.TruncateAt.END);
        final RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(-2, this.uiHelper.dpToPx(30));
        layoutParams11.addRule(3, ContentStreamAdView.secondTitleId);
        // Rule 11 is ALIGN_PARENT_RIGHT, so the button sits on the right edge below the second
        // title, on the same row as the stars container that is also placed below the second
        // title.
        layoutParams11.addRule(11);
        this.ctaButtonView.setLayoutParams(layoutParams11);
        // A null transformation method stops the Button from showing its label in capitals, so the
        // text appears exactly as given.
        this.ctaButtonView.setTransformationMethod(null);
        // This gives the whole ad view its own pressed highlight, which goes with
        // setClickable(true) below so the entire card reacts to touches.
        ViewUtils.setSelectorBackground(this, 0, -3806472);
        // CTA button: transparent with a border by default, filled while pressed
        final int[] array2;
        // Both stops are 0, which is fully transparent, so only the 1 dp stroke shows while the
        // button is not pressed.
        final int[] array = array2 = new int[2];
        array2[0] = 0;
        array2[1] = 0;
        final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, array);
        gradientDrawable.setStroke(this.uiHelper.dpToPx(1), -16748844);
        gradientDrawable.setCornerRadius(this.uiHelper.dpToPx(1));
        final int[] array3 = new int[2];
        array3[0] = -3806472;
        array3[1] = -3806472;
        final GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, array3);
        gradientDrawable2.setStroke(this.uiHelper.dpToPx(1), -16748844);
        gradientDrawable2.setCornerRadius(this.uiHelper.dpToPx(1));
        final StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable picks the first entry whose states match, so the pressed entry has to
        // be added before the wildcard entry; swapped, the wildcard would always win and the
        // pressed fill would never show.
        stateListDrawable.addState(new int[] { 16842919 }, gradientDrawable2);
        stateListDrawable.addState(StateSet.WILD_CARD, gradientDrawable);
        this.ctaButtonView.setBackgroundDrawable(stateListDrawable);
        // Without this the container would not take clicks or show its pressed state, since a
        // RelativeLayout is not clickable by default.
        this.setClickable(true);
        this.addView(this.ageRestrictionTextView);
        this.addView(this.advertisingTextView);
        this.addView(this.iconImageView);
        this.addView(this.titleContainer);
        this.titleContainer.addView(this.titleTextView);
        this.titleContainer.addView(this.domainOrCategoryTextView);
        this.titleContainer.addView(this.descriptionTextView);
        this.addView(this.secondTitleTextView);
        this.addView(this.secondDomainOrCategoryTextView);
        this.addView(this.ctaButtonView);
        this.addView(this.starsContainer);
        this.addView(this.disclaimerTextView);
        this.starsContainer.addView(this.starsRatingView);
        this.starsContainer.addView(this.votesTextView);
        // Styles are applied after the views are built and added, and they override the border
        // colour set for the age view earlier in initLayout.
        this.applyTextStyles();
    }

    public TextView getAdvertisingTextView() {
        return this.advertisingTextView;
    }

    public TextView getAgeRestrictionTextView() {
        return this.ageRestrictionTextView;
    }

    public Button getCtaButtonView() {
        return this.ctaButtonView;
    }

    public TextView getDescriptionTextView() {
        return this.descriptionTextView;
    }

    public TextView getDisclaimerTextView() {
        return this.disclaimerTextView;
    }

    public TextView getDomainOrCategoryTextView() {
        return this.domainOrCategoryTextView;
    }

    public ImageView getIconImageView() {
        return this.iconImageView;
    }

    public MediaAdView getMediaAdView() {
        return this.mediaAdView;
    }

    public PromoCardRecyclerView getPromoCardRecyclerView() {
        return this.promoCardRecyclerView;
    }

    public TextView getSecondDomainOrCategoryTextView() {
        return this.secondDomainOrCategoryTextView;
    }

    public TextView getSecondTitleTextView() {
        return this.secondTitleTextView;
    }

    public StarsRatingView getStarsRatingView() {
        return this.starsRatingView;
    }

    public TextView getTitleTextView() {
        return this.titleTextView;
    }

    public TextView getVotesTextView() {
        return this.votesTextView;
    }

    /**
     * A null banner is ignored and the current banner is kept.
     */
    public void setupView(final AdBanner adBanner) {
        if (adBanner != null) {
            this.adBanner = adBanner;
            Logger.d("Setup banner");
            adBanner.prepare();
            bind(adBanner);
        }
    }

    private void bind(final AdBanner banner) {
        setText(this.titleTextView, banner.getTitle());
        setText(this.secondTitleTextView, banner.getTitle());
        setText(this.domainOrCategoryTextView, banner.getDomainOrCategory());
        setText(this.secondDomainOrCategoryTextView, banner.getDomainOrCategory());
        setText(this.descriptionTextView, banner.getDescription());
        setText(this.ageRestrictionTextView, banner.getAgeRestrictions());
        setText(this.disclaimerTextView, banner.getDisclaimer());
        setText(this.ctaButtonView, banner.getCtaText());
        final ImageData icon = banner.getIcon();
        this.iconImageView.setImageBitmap(icon == null ? null : icon.getBitmap());
        if (banner.getRating() > 0) {
            this.starsRatingView.setRating(banner.getRating());
            this.votesTextView.setText(banner.getVotes() > 0 ? String.valueOf(banner.getVotes()) : "");
            this.starsContainer.setVisibility(VISIBLE);
        } else {
            this.starsContainer.setVisibility(GONE);
        }
        // The media part (the card row when there are cards, else the image) carries the anchor id
        // that the second title is placed below.
        if (this.mediaAdView != null) {
            this.removeView(this.mediaAdView);
            this.mediaAdView = null;
        }
        if (this.promoCardRecyclerView != null) {
            this.removeView(this.promoCardRecyclerView);
            this.promoCardRecyclerView = null;
        }
        final View media;
        if (!banner.getCards().isEmpty()) {
            this.promoCardRecyclerView = new PromoCardRecyclerView(this.getContext());
            this.promoCardRecyclerView.setCards(banner.getCards());
            media = this.promoCardRecyclerView;
        } else {
            this.mediaAdView = new MediaAdView(this.getContext());
            final ImageData image = banner.getImage();
            if (image != null) {
                this.mediaAdView.setImage(image.getBitmap(), image.getWidth(), image.getHeight());
            }
            media = this.mediaAdView;
        }
        media.setId(ContentStreamAdView.titleAnchorId);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(3, ContentStreamAdView.titleContainerId);
        layoutParams.topMargin = this.uiHelper.dpToPx(9);
        this.addView(media, layoutParams);
    }

    private static void setText(final TextView view, final String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    static {
        // View ids generated at runtime for the relative layout rules
        ageRestrictionId = ViewUtils.generateViewId();
        iconImageId = ViewUtils.generateViewId();
        titleContainerId = ViewUtils.generateViewId();
        titleId = ViewUtils.generateViewId();
        domainOrCategoryId = ViewUtils.generateViewId();
        descriptionId = ViewUtils.generateViewId();
        advertisingId = ViewUtils.generateViewId();
        titleAnchorId = ViewUtils.generateViewId();
        secondTitleId = ViewUtils.generateViewId();
        secondDomainOrCategoryId = ViewUtils.generateViewId();
        ctaButtonId = ViewUtils.generateViewId();
        starsRatingId = ViewUtils.generateViewId();
        votesId = ViewUtils.generateViewId();
        starsContainerId = ViewUtils.generateViewId();
    }
}
