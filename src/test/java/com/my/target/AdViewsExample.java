/*
 * Loads the promo, html and slider sections through AdExample.load and renders the views that show
 * them inside one activity. The show helper puts each view on the same fixed screen in turn, lays
 * it out, prints its visible texts and buttons via collect, then draws it to a PNG. The promo
 * layouts get a click area and startVideo first; the slider is opened as a dialog and its content
 * is moved onto the screen.
 */
package com.my.target;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.target.ads.InterstitialSliderAd;
import com.my.target.core.banners.AdBanner;
import com.my.target.core.models.banners.AdBannerData;
import com.my.target.core.models.banners.HtmlBannerData;
import com.my.target.core.models.sections.BannerSection;
import com.my.target.core.views.HtmlBannerView;
import com.my.target.nativeads.views.ContentStreamAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import adserver.AdServer;

/**
 * The ad SDK's views shown from the ad server stand-in's data: each is laid out on a 720x1280
 * screen, its texts printed and a picture of it saved as /tmp/adviews-NAME.png. The pictures are
 * drawn for real only with Robolectric's native graphics (Linux x86-64, macOS, Windows):
 * mvn -B test -Dtest=AdViewsExample -Drobolectric.graphicsMode=NATIVE
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewsExample {

    @Test
    public void run() throws Exception {
        AdServer.start();
        // setup() drives the activity through its start-up steps, so views placed in it are
        // attached to a window and can be shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        BannerSection promo = AdExample.load(BannerLoader.create(AdConfig.newConfig(1005, "promo")), activity);
        AdBannerData banner = (AdBannerData) promo.getBanner();

        InterstitialPromoLayout[] promoViews = {new CardBannerView(activity), new SimpleCardPromoView(activity),
                new CardPromoView(activity), new PromoCardSwitcher(activity)};
        for (InterstitialPromoLayout view : promoViews) {
            view.setBanner(banner);
            view.setClickArea(new ClickArea(ClickArea.ALL));
            view.startVideo();
            show(screen, view, view.getClass().getSimpleName());
        }

        ContentStreamAdView nativeView = new ContentStreamAdView(activity);
        // The native view takes the banner wrapped by AdBanner.newBanner, not the raw data.
        nativeView.setupView(AdBanner.newBanner(banner));
        show(screen, nativeView, "ContentStreamAdView");

        BannerSection html = AdExample.load(BannerLoader.create(AdConfig.newConfig(1001, "html")), activity);
        HtmlBannerView htmlView = HtmlBannerView.create(activity);
        htmlView.load(html, (HtmlBannerData) html.getBanner());
        show(screen, htmlView.getView(), "HtmlBannerView");
        // Reaches the WebView as the first child of the first child of the html view's root, so
        // this depends on that nesting. It prints the page last passed to loadDataWithBaseURL.
        System.out.println("  page: " + shadowOf((android.webkit.WebView) ((ViewGroup) ((ViewGroup) htmlView.getView()).getChildAt(0)).getChildAt(0))
                .getLastLoadDataWithBaseURL().data);

        InterstitialSliderAd slider = new InterstitialSliderAd(activity);
        slider.setSection(AdExample.load(SliderAdFactory.create(AdConfig.newConfig(1007, "slider")), activity));
        // show() opens a dialog; idling the main looper lets the dialog be built before the latest
        // dialog is read.
        slider.show();
        shadowOf(Looper.getMainLooper()).idle();
        // A view can have only one parent, so the slider content is detached from the dialog
        // before show adds it to the screen.
        View sliderView = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) sliderView.getParent()).removeView(sliderView);
        show(screen, sliderView, "InterstitialSlider");
    }

    private static void show(FrameLayout screen, View view, String name) throws Exception {
        // Clears the previous view so each picture holds one view only.
        screen.removeAllViews();
        screen.addView(view, new FrameLayout.LayoutParams(720, 1280));
        // EXACTLY specs force 720x1280 whatever the view asks for; idle() then runs work the view
        // posted while laying out.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        System.out.println(name + ":" + texts);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // try-with-resources closes the file even when compressing fails.
        try (FileOutputStream out = new FileOutputStream("/tmp/adviews-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth-first in child order. Visible non-empty TextViews, Buttons included,
     * print their text. Other visible views whose class name ends in ImageButton print their
     * content description. The children of every ViewGroup are visited.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view.isShown() && view.getClass().getSimpleName().endsWith("ImageButton")) {
            out.append(" [button ").append(view.getContentDescription()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
