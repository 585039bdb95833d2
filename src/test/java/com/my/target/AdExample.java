/*
 * Prints a loaded promo section's texts, cards and images, then a slider section's colour, close
 * icon and slides. Its load helper is also used by the other tests here to run any SectionLoader
 * to completion.
 */
package com.my.target;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.AdBannerData;
import com.my.target.core.models.banners.CarouselCard;
import com.my.target.core.models.banners.FullscreenBannerData;
import com.my.target.core.models.sections.BannerSection;
import com.my.target.core.models.sections.SliderSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;

/**
 * The ad SDK's example: loads a promo banner section and a slider section from the ad server stand-in
 * and prints what it got. Run: mvn -B test -Dtest=AdExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

    @Test
    public void run() {
        System.out.println("ad host: " + AdServer.start());
        Context context = RuntimeEnvironment.getApplication();

        BannerSection section = load(BannerLoader.create(AdConfig.newConfig(1005, "promo")), context);
        // Slot 1005 with format promo is expected to give an AdBannerData; any other banner type
        // would fail this cast.
        AdBannerData banner = (AdBannerData) section.getBanner();
        System.out.println("banner " + banner.getId() + ": " + banner.getTitle() + " / " + banner.getCtaText()
                + ", icon " + describe(banner.getIcon()));
        for (CarouselCard card : banner.getCards()) {
            System.out.println("  card " + card.getId() + ": " + card.getTitle() + ", image " + describe(card.getImage()));
        }

        SliderSection slider = load(SliderAdFactory.create(AdConfig.newConfig(1007, "slider")), context);
        // The colour is printed as ARGB hex, so 0xFF336699 prints as ff336699.
        System.out.println("slider: " + slider.getBannersCount() + " banners, background "
                + Integer.toHexString(slider.getBackgroundColor()) + ", close icon " + describe(slider.getCloseIcon()));
        for (FullscreenBannerData slide : slider.getBanners()) {
            System.out.println("  slide " + slide.getId() + ": portrait " + describe(slide.getOptimalPortraitImage())
                    + ", landscape " + describe(slide.getOptimalLandscapeImage()));
        }
    }

    /**
     * A null image prints none; otherwise it prints the URL and whether its bitmap was already
     * fetched.
     */
    private static String describe(ImageData image) {
        if (image == null) {
            return "none";
        }
        return image.getUrl() + (image.getBitmap() != null ? " (" + image.getBitmap().getWidth() + "x"
                + image.getBitmap().getHeight() + " loaded)" : " (not loaded)");
    }

    /**
     * Loads as the program does, in the background with the result on the main thread, and waits for it.
     */
    static <T extends AdResponse> T load(SectionLoader<T> loader, Context context) {
        AtomicReference<T> result = new AtomicReference<>();
        // The array gives the lambda a flag it can change. The callback arrives through the main
        // looper, which advances only when idle() is called below.
        boolean[] done = {false};
        loader.load(context, section -> {
            result.set(section);
            done[0] = true;
        });
        // At most 600 rounds of 50 ms, about 30 seconds, before giving up.
        for (int i = 0; i < 600 && !done[0]; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Runs the tasks posted to the main looper, where the loader delivers its result.
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done[0]) {
            throw new AssertionError("section not loaded in time");
        }
        // A loader that reports null still sets done, so a failed load returns null rather than
        // timing out.
        return result.get();
    }
}
