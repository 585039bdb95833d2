/*
 * Builds a native-ad card entirely in code as a RelativeLayout. Its child views are created once
 * per instance and positioned by relative rules that refer to class-wide generated ids. The
 * constructor creates the children, then initLayout sets their layout params, the CTA backgrounds
 * and the view tree, and ends by calling applyTextStyles for colors and sizes. setupView later
 * fills the children from an AdBanner through bind. bind hides empty text views and the rating
 * row, and inserts a fresh media view (a card list or an image view) between the title block and
 * the second title. The getters hand the child views to callers.
 */
package com.my.target.nativeads.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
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

/**
 * From top to bottom: the age badge and advertising label share a row; the icon sits with the
 * title block beside it; then come the media view and the second title. Below the second title are
 * the second domain or category, the rating row and the right-aligned CTA button, and the
 * disclaimer sits under the rating row.
 */
public class ContentStreamAdView extends RelativeLayout
{
    /**
     * These static ids are created once, when the class initializes in the static block at the
     * end, and every instance shares them. Each rule in initLayout and bind points to a sibling by
     * one of these ids, so a child must hold its id for rules anchored to it to resolve.
     */
    private static final int ageRestrictionId;
    private static final int iconImageId;
    private static final int titleContainerId;
    private static final int titleId;
    private static final int domainOrCategoryId;
    private static final int descriptionId;
    private static final int advertisingId;
    /**
     * No child gets this id in initLayout; bind gives it to the media view, so the second title's
     * rule only has an anchor after setupView has bound a banner.
     */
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
    /**
     * After a bind, exactly one of mediaAdView and promoCardRecyclerView is non-null, chosen by
     * whether the banner has cards. Both are null before the first setupView with a non-null
     * banner.
     */
    private MediaAdView mediaAdView;
    /**
     * Holds the last non-null banner passed to setupView; a null argument leaves it unchanged.
     */
    private AdBanner adBanner;
    private PromoCardRecyclerView promoCardRecyclerView;
    /**
     * Supplies dpToPx for every dp-based size, margin and padding set in initLayout and bind.
     */
    private final ViewUtils uiHelper;

    /**
     * Delegates with no attributes, as when the view is created in code rather than inflated.
     */
    public ContentStreamAdView(final Context context) {
        this(context, null);
    }

    public ContentStreamAdView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every child is created before initLayout runs, because initLayout assigns ids, params and
     * styles to these final fields and adds them to the tree.
     */
    public ContentStreamAdView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

    /**
     * Called last in initLayout, after the children are added. The CTA text color is the same int
     * as the button's stroke color set in initLayout.
     */
    private void applyTextStyles() {
        // Text sizes are in scaled pixels, so they follow the user's font size setting.
        this.ageRestrictionTextView.setTextColor(-6710887);
        this.ageRestrictionTextView.setBorder(1, -6710887);
        this.ageRestrictionTextView.setBackgroundColor(Color.TRANSPARENT);
        this.advertisingTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        this.advertisingTextView.setTextColor(-6710887);
        this.titleTextView.setTextColor(Color.BLACK);
        this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        this.titleTextView.setTypeface(null, Typeface.BOLD);
        this.domainOrCategoryTextView.setTextColor(-6710887);
        this.domainOrCategoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        this.descriptionTextView.setTextColor(Color.BLACK);
        this.descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        this.secondTitleTextView.setTextColor(Color.BLACK);
        this.secondTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        this.secondTitleTextView.setTypeface(null, Typeface.BOLD);
        this.secondDomainOrCategoryTextView.setTextColor(-6710887);
        this.secondDomainOrCategoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        this.votesTextView.setTextColor(-6710887);
        this.votesTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        this.disclaimerTextView.setTextColor(-6710887);
        this.disclaimerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        this.ctaButtonView.setTextColor(-16748844);
    }

    /**
     * Sets padding, ids and params for every child, builds the CTA backgrounds, adds the children,
     * then styles them. All ids are assigned here, before any layout pass measures the rules that
     * point to them.
     */
    private void initLayout() {
        final int padding = this.uiHelper.dpToPx(12);
        // The 12 dp padding applies on all four sides, so every child, including the MATCH_PARENT
        // ones, is inset from the card edge.
        this.setPadding(padding, padding, padding, padding);
        this.ageRestrictionTextView.setId(ContentStreamAdView.ageRestrictionId);
        this.ageRestrictionTextView.setBorder(1, Color.GRAY);
        // Only the left side gets 2 dp, so the badge text sits off its left border.
        this.ageRestrictionTextView.setPadding(this.uiHelper.dpToPx(2), 0, 0, 0);
        final RelativeLayout.LayoutParams ageRestrictionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This 9 dp right margin is the gap before the advertising label on the same row.
        ageRestrictionParams.rightMargin = this.uiHelper.dpToPx(9);
        this.ageRestrictionTextView.setLayoutParams(ageRestrictionParams);
        this.advertisingTextView.setId(ContentStreamAdView.advertisingId);
        final RelativeLayout.LayoutParams advertisingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The advertising label follows the age badge on the first row,
        // with the badge's 9 dp right margin between them.
        advertisingParams.addRule(RelativeLayout.RIGHT_OF, ContentStreamAdView.ageRestrictionId);
        this.advertisingTextView.setLayoutParams(advertisingParams);
        this.iconImageView.setId(ContentStreamAdView.iconImageId);
        final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(this.uiHelper.dpToPx(54), this.uiHelper.dpToPx(54));
        // The 54 dp icon starts under the advertising label, 9 dp lower.
        iconParams.addRule(RelativeLayout.BELOW, ContentStreamAdView.advertisingId);
        iconParams.topMargin = this.uiHelper.dpToPx(9);
        this.iconImageView.setLayoutParams(iconParams);
        this.titleContainer.setId(ContentStreamAdView.titleContainerId);
        this.titleContainer.setOrientation(LinearLayout.VERTICAL);
        // A minimum height equal to the 54 dp icon keeps the title block at least as tall as the
        // icon when its texts are short or hidden.
        this.titleContainer.setMinimumHeight(this.uiHelper.dpToPx(54));
        // The title block fills the space to the right of the icon.
        final RelativeLayout.LayoutParams titleContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleContainerParams.addRule(RelativeLayout.BELOW, ContentStreamAdView.advertisingId);
        titleContainerParams.addRule(RelativeLayout.RIGHT_OF, ContentStreamAdView.iconImageId);
        // The 9 dp left margin separates the title block from the icon.
        titleContainerParams.leftMargin = this.uiHelper.dpToPx(9);
        titleContainerParams.topMargin = this.uiHelper.dpToPx(2);
        this.titleContainer.setLayoutParams(titleContainerParams);
        this.titleTextView.setId(ContentStreamAdView.titleId);
        // These three texts live in the vertical titleContainer, so they stack in the order they
        // are added there: title, domain or category, description.
        this.titleTextView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        this.domainOrCategoryTextView.setId(ContentStreamAdView.domainOrCategoryId);
        final RelativeLayout.LayoutParams domainOrCategoryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 2 dp top margins on the domain line and the description space out the stacked lines.
        domainOrCategoryParams.topMargin = this.uiHelper.dpToPx(2);
        this.domainOrCategoryTextView.setLayoutParams(domainOrCategoryParams);
        this.descriptionTextView.setId(ContentStreamAdView.descriptionId);
        final RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionParams.topMargin = this.uiHelper.dpToPx(2);
        this.descriptionTextView.setLayoutParams(descriptionParams);
        this.secondTitleTextView.setId(ContentStreamAdView.secondTitleId);
        final RelativeLayout.LayoutParams secondTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        secondTitleParams.addRule(RelativeLayout.BELOW, ContentStreamAdView.titleAnchorId);
        secondTitleParams.topMargin = this.uiHelper.dpToPx(2);
        this.secondTitleTextView.setLayoutParams(secondTitleParams);
        this.secondDomainOrCategoryTextView.setId(ContentStreamAdView.secondDomainOrCategoryId);
        final RelativeLayout.LayoutParams secondDomainOrCategoryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        secondDomainOrCategoryParams.addRule(RelativeLayout.BELOW, ContentStreamAdView.secondTitleId);
        this.secondDomainOrCategoryTextView.setLayoutParams(secondDomainOrCategoryParams);
        this.starsContainer.setId(ContentStreamAdView.starsContainerId);
        this.starsContainer.setOrientation(LinearLayout.HORIZONTAL);
        final RelativeLayout.LayoutParams starsContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both the second domain line and this rating row are placed directly below the second
        // title.
        starsContainerParams.addRule(RelativeLayout.BELOW, ContentStreamAdView.secondTitleId);
        this.starsContainer.setLayoutParams(starsContainerParams);
        this.starsRatingView.setId(ContentStreamAdView.starsRatingId);
        // The stars are fixed at 73 by 12 dp; the 4 dp right margin is the gap before the votes
        // text in the horizontal row.
        final LinearLayout.LayoutParams starsRatingParams = new LinearLayout.LayoutParams(this.uiHelper.dpToPx(73), this.uiHelper.dpToPx(12));
        starsRatingParams.topMargin = this.uiHelper.dpToPx(4);
        starsRatingParams.rightMargin = this.uiHelper.dpToPx(4);
        this.starsRatingView.setLayoutParams(starsRatingParams);
        this.votesTextView.setId(ContentStreamAdView.votesId);
        this.disclaimerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.disclaimerLayoutParams.addRule(RelativeLayout.BELOW, ContentStreamAdView.starsContainerId);
        this.disclaimerTextView.setLayoutParams(this.disclaimerLayoutParams);
        this.ctaButtonView.setId(ContentStreamAdView.ctaButtonId);
        this.ctaButtonView.setPadding(this.uiHelper.dpToPx(10), 0, this.uiHelper.dpToPx(10), 0);
        // With one line, end ellipsizing and a cap of 8 ems, a long CTA text is cut with an
        // ellipsis rather than widening the button or wrapping.
        this.ctaButtonView.setMaxEms(8);
        this.ctaButtonView.setLines(1);
        this.ctaButtonView.setEllipsize(TextUtils.TruncateAt.END);
        // The height is fixed at 30 dp; the width follows the text, up to the ems cap plus the 10
        // dp side padding.
        final RelativeLayout.LayoutParams ctaButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.uiHelper.dpToPx(30));
        ctaButtonParams.addRule(RelativeLayout.BELOW, ContentStreamAdView.secondTitleId);
        // The button sits on the right edge below the second
        // title, on the same row as the stars container that is also placed below the second
        // title.
        ctaButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.ctaButtonView.setLayoutParams(ctaButtonParams);
        // A null transformation shows the CTA text exactly as given, so a theme's all-caps
        // transformation for buttons does not apply.
        this.ctaButtonView.setTransformationMethod(null);
        // The card's own selector uses the same int as the CTA's pressed fill below.
        ViewUtils.setSelectorBackground(this, 0, -3806472);
        // CTA button: transparent with a border by default, filled while pressed
        // Both stops are transparent, so only the 1 dp stroke shows while the button is not
        // pressed.
        final GradientDrawable normalDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.TRANSPARENT, Color.TRANSPARENT});
        normalDrawable.setStroke(this.uiHelper.dpToPx(1), -16748844);
        // Both drawables use a 1 dp stroke and 1 dp corners in the same color as the CTA text, so
        // only the fill changes on press.
        normalDrawable.setCornerRadius(this.uiHelper.dpToPx(1));
        final GradientDrawable pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {-3806472, -3806472});
        pressedDrawable.setStroke(this.uiHelper.dpToPx(1), -16748844);
        pressedDrawable.setCornerRadius(this.uiHelper.dpToPx(1));
        final StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed entry must be added before WILD_CARD. A StateListDrawable uses the first
        // entry that matches, and the wildcard matches every state, so the pressed fill would
        // otherwise never show.
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, normalDrawable);
        this.ctaButtonView.setBackgroundDrawable(stateListDrawable);
        // Makes the whole card clickable, so it receives touches and takes the pressed state, not
        // just the CTA button.
        this.setClickable(true);
        // Children are added in this order, which is also the RelativeLayout's draw order. The
        // media view is added later, by bind.
        this.addView(this.ageRestrictionTextView);
        this.addView(this.advertisingTextView);
        this.addView(this.iconImageView);
        this.addView(this.titleContainer);
        // The title texts are added after titleContainer itself is attached; their add order fixes
        // the vertical stack.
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
        // Styling runs after the tree is built.
        this.applyTextStyles();
    }

    /**
     * Each getter returns the same child instance for the life of the view. Text set through a
     * getter is replaced by the next setupView with a non-null banner.
     */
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

    /**
     * The icon view is returned as a plain ImageView.
     */
    public ImageView getIconImageView() {
        return this.iconImageView;
    }

    /**
     * Null until setupView binds a banner without cards, and null again after a banner with cards
     * is bound.
     */
    public MediaAdView getMediaAdView() {
        return this.mediaAdView;
    }

    /**
     * Null until a banner with cards is bound, and reset to null when a later banner has none.
     */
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
     * A null banner is ignored and the view stays as it was. For a non-null banner, prepare is
     * called before bind reads any of its getters. Each later call binds again and replaces the
     * previous content.
     */
    public void setupView(final AdBanner adBanner) {
        if (adBanner != null) {
            this.adBanner = adBanner;
            Logger.debug("Setup banner");
            adBanner.prepare();
            bind(adBanner);
        }
    }

    /**
     * The title and the domain or category each fill two views, one in the title block and one in
     * the second row. Every text goes through setText, so a null or empty value hides its view.
     * Example: a banner with a title but no disclaimer shows the title in both titleTextView and
     * secondTitleTextView and sets disclaimerTextView to GONE.
     */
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
        // A missing icon sets a null bitmap, which clears any icon left by a previous banner.
        this.iconImageView.setImageBitmap(icon == null ? null : icon.getBitmap());
        // A rating of zero or below hides the whole rating row, votes included. Example: rating
        // 4.5 with 120 votes shows the stars at 4.5 and the text "120". Rating 4.5 with 0 votes
        // keeps the row visible with empty votes text.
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
            // The previous media view is removed first, so repeated setupView calls keep at most
            // one child holding titleAnchorId.
            this.removeView(this.mediaAdView);
            this.mediaAdView = null;
        }
        if (this.promoCardRecyclerView != null) {
            this.removeView(this.promoCardRecyclerView);
            this.promoCardRecyclerView = null;
        }
        final View media;
        // getCards() must not return null here; an empty list falls through to the image view.
        if (!banner.getCards().isEmpty()) {
            this.promoCardRecyclerView = new PromoCardRecyclerView(this.getContext());
            this.promoCardRecyclerView.setCards(banner.getCards());
            media = this.promoCardRecyclerView;
        } else {
            this.mediaAdView = new MediaAdView(this.getContext());
            final ImageData image = banner.getImage();
            // Without an image, the media view is still created and added, just with no bitmap
            // set.
            if (image != null) {
                this.mediaAdView.setImage(image.getBitmap(), image.getWidth(), image.getHeight());
            }
            media = this.mediaAdView;
        }
        media.setId(ContentStreamAdView.titleAnchorId);
        // The media spans the full width inside the padding and sits 9 dp under the title block.
        final RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mediaParams.addRule(RelativeLayout.BELOW, ContentStreamAdView.titleContainerId);
        mediaParams.topMargin = this.uiHelper.dpToPx(9);
        this.addView(media, mediaParams);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both hide the view with GONE, which also
     * frees its space in the layout. Any non-empty text, even a single space, keeps the view
     * VISIBLE.
     */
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
