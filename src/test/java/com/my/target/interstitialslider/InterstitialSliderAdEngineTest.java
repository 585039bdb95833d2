/*
 * Shows an InterstitialSliderAd built from slot 1007's slider section, first in a Dialog and then
 * in MyTargetActivity, recording listener callbacks in events. In the dialog test the first slide
 * loses its portrait bitmap and borrows the second slide's landscape image, then the pager is laid
 * out by hand, scrolled there and back, and the show trackers are counted on AdServer.
 * flushTrackers sends a marker stat and waits for it, so counts read afterwards include every
 * tracker sent before. The activity test follows the recorded Intent into MyTargetActivity and
 * drives its lifecycle.
 */
package com.my.target.interstitialslider;

import static com.my.target.PromoCardViewsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.target.AdConfig;
import com.my.target.SliderAdFactory;
import com.my.target.ads.InterstitialSliderAd;
import com.my.target.common.MyTargetActivity;
import com.my.target.core.models.banners.FullscreenBannerData;
import com.my.target.core.models.sections.SliderSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;

/**
 * The slider ad from the ad server stand-in's slider slot (1007: two slides with images).
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialSliderAdEngineTest {

    private Activity activity;
    private InterstitialSliderAd ad;
    private SliderSection section;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The section is loaded before the ad is built, so a test can change its banners before
        // showing.
        section = SliderAdFactory.create(AdConfig.newConfig(1007, "slider")).load(activity);
        ad = new InterstitialSliderAd(activity);
        ad.setListener(new InterstitialSliderAd.InterstitialSliderAdListener() {
            @Override
            public void onDisplay(InterstitialSliderAd ad) {
                events.add("display");
            }

            @Override
            public void onClick(InterstitialSliderAd ad) {
                events.add("click");
            }

            @Override
            public void onDismiss(InterstitialSliderAd ad) {
                events.add("dismiss");
            }
        });
        ad.setSection(section);
    }

    /** In a dialog: display, a slide whose portrait image failed shows its landscape one, one playback tracker per slide however often shown, click, dismiss. */
    @Test
    public void sliderInADialog() throws Exception {
        FullscreenBannerData slide = section.getBanners().get(0);
        slide.getOptimalPortraitImage().setBitmap(null);
        // Lends slide-1 a landscape image that has a bitmap, so with its portrait bitmap gone the
        // view still has an image to use.
        slide.setOptimalLandscapeImage(section.getBanners().get(1).getOptimalLandscapeImage());
        // Flushing before counting puts any trackers sent during loading into the baselines.
        flushTrackers();
        int sent = Collections.frequency(AdServer.requests(), "GET /stat/slide-1/show");
        int sent2 = Collections.frequency(AdServer.requests(), "GET /stat/slide-2/show");
        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        RecyclerView pager = find(root, RecyclerView.class);
        // The pager is measured and laid out by hand at 480 by 800 so its children exist and have
        // a size before they are read.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        assertEquals(2, pager.getChildCount());
        // The first slide still shows a bitmap though its portrait one was cleared, so the
        // landscape image was used.
        assertNotNull(((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap());

        // One page width to the second slide and back shows slide-1 twice and slide-2 once, yet
        // each slide's show tracker is expected only once.
        pager.smoothScrollBy(480, 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pager.smoothScrollBy(-480, 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pager.getChildAt(0).performClick();
        flushTrackers();
        assertEquals(sent + 1, Collections.frequency(AdServer.requests(), "GET /stat/slide-1/show"));
        assertEquals(sent2 + 1, Collections.frequency(AdServer.requests(), "GET /stat/slide-2/show"));

        // Calling show again while the dialog is up adds no second display event, as the final
        // event list shows.
        ad.show();
        // The close control is found by its class, com.my.target.ImageButton; clicking it
        // dismisses the dialog.
        find(root, com.my.target.ImageButton.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("display", "click", "dismiss"), events);
    }

    /** Trackers go out one at a time in order, so once this mark has arrived, all sent before it have. */
    private void flushTrackers() throws InterruptedException {
        // Counting existing marks first lets waitFor expect exactly this new one.
        int marks = Collections.frequency(AdServer.requests(), "GET /stat/mark");
        com.my.target.Stats.send(AdServer.start() + "stat/mark", activity);
        com.my.target.core.views.HtmlBannerViewTest.waitFor("GET /stat/mark", marks + 1);
    }

    /** In MyTargetActivity: display on create, close finishes it, destroy reports dismiss. */
    @Test
    public void sliderInTheActivity() {
        ad.showActivity();
        // Robolectric only records the started Intent, so the activity is built from it by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyTargetActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MyTargetActivity> controller = Robolectric.buildActivity(MyTargetActivity.class, started).setup();
        // display fires once while MyTargetActivity is set up.
        assertEquals(List.of("display"), events);
        find(controller.get().getWindow().getDecorView(), com.my.target.ImageButton.class).performClick();
        assertTrue(controller.get().isFinishing());
        // dismiss is reported only when the activity is destroyed, not on the close click that
        // finishes it.
        controller.pause().stop().destroy();
        assertEquals(List.of("display", "dismiss"), events);
    }
}
