/*
 * Binds the promo banner from slot 1005 into ContentStreamAdView and reads back each child view.
 * The banner's cards decide the layout: with cards the promo card RecyclerView exists and the
 * media view does not, and after the cards are cleared and the banner rebound the reverse holds.
 * The second title's BELOW rule shows that it sits under the card list.
 */
package com.my.target.nativeads.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import com.my.target.AdConfig;
import com.my.target.BannerLoader;
import com.my.target.core.banners.AdBanner;
import com.my.target.core.models.banners.AdBannerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

/**
 * The native ad view bound to the ad server stand-in's promo banner (slot 1005).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentStreamAdViewTest {

    /** Binds the texts, icon, rating and the media part, which anchors the second title. */
    @Test
    public void setupViewBindsTheBanner() {
        AdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdBannerData data = (AdBannerData) BannerLoader.create(AdConfig.newConfig(1005, "promo")).load(activity).getBanner();
        ContentStreamAdView view = new ContentStreamAdView(activity);
        activity.setContentView(view);
        view.setupView(AdBanner.newBanner(data));

        assertEquals("Battle Heroes", view.getTitleTextView().getText().toString());
        assertEquals("example.com", view.getDomainOrCategoryTextView().getText().toString());
        assertEquals("12+", view.getAgeRestrictionTextView().getText().toString());
        assertEquals("Install", view.getCtaButtonView().getText().toString());
        assertEquals("1200", view.getVotesTextView().getText().toString());
        // Rating visibility is checked on the stars view's parent, the container that holds the
        // rating.
        assertEquals(View.VISIBLE, ((View) view.getStarsRatingView().getParent()).getVisibility());
        // 1 px stars leave no room for the half of 4.5: it is left out
        view.getStarsRatingView().layout(0, 0, 5, 1);
        // The bitmap is the same 5 by 1 size as the layout, so drawing must finish without
        // throwing in bounds too small for the half star.
        view.getStarsRatingView().draw(new Canvas(Bitmap.createBitmap(5, 1, Bitmap.Config.ARGB_8888)));
        assertNotNull(view.getIconImageView().getDrawable());
        // The banner's three cards all reach the card adapter.
        assertEquals(3, view.getPromoCardRecyclerView().getAdapter().getItemCount());
        // While there are cards, no media view is created.
        assertNull(view.getMediaAdView());
        RelativeLayout.LayoutParams second = (RelativeLayout.LayoutParams) view.getSecondTitleTextView().getLayoutParams();
        assertEquals(view.getPromoCardRecyclerView().getId(), second.getRule(RelativeLayout.BELOW));

        // Clearing the card list changes the same data object, so the new AdBanner wrapping it has
        // no cards.
        data.getCards().clear();
        view.setupView(AdBanner.newBanner(data));
        assertNull(view.getPromoCardRecyclerView());
        // Without cards the media view appears and its image view holds a drawable.
        assertNotNull(view.getMediaAdView().getImageView().getDrawable());
    }
}
