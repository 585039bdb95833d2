/*
 * Checks BannerLoader against AdServer's fixed slots. Each test loads one slot through
 * AdExample.load, then checks the parsed banner, the section's raw data, or the requests and error
 * reports that AdServer records. Slots whose data lacks a required part must give a null section.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.my.target.core.models.banners.AdBannerData;
import com.my.target.core.models.banners.CarouselCard;
import com.my.target.core.models.banners.FullscreenBannerData;
import com.my.target.core.models.banners.HtmlBannerData;
import com.my.target.core.models.sections.BannerSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerLoaderTest {

    private Context context;

    @Before
    public void setUp() {
        // Run before every test so the loader has a server to call, together with the application
        // context.
        AdServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    private BannerSection load(int slot, String format) {
        return AdExample.load(BannerLoader.create(AdConfig.newConfig(slot, format)), context);
    }

    @Test
    public void htmlSectionKeepsWrapperApartFromRawData() throws Exception {
        BannerSection section = load(1001, "html");
        HtmlBannerData banner = (HtmlBannerData) section.getBanner();
        assertEquals("html-1", banner.getId());
        // A delta of 0 demands exactly 2.
        assertEquals(2f, banner.getAllowCloseDelay(), 0);
        assertTrue(banner.getMraidJs().contains("mraid"));
        assertNotNull(banner.getCloseIcon().getBitmap());
        assertTrue(section.getHtmlWrapper().startsWith("<html>"));
        // The wrapper is only on the section, not in the raw data, while mraid.js stays in the raw
        // data.
        assertFalse(section.getRawData().has("html_wrapper"));
        assertTrue(section.getRawData().has("mraid.js"));
        String request = lastRequest("/mobile/1001/");
        // The request string is the assert message, so a failure shows what was sent.
        assertTrue(request, request.contains("format=html") && request.contains("os=Android"));
    }

    @Test
    public void htmlWithoutWrapperIsReportedAndAddsNoBanner() throws Exception {
        assertNull(load(1002, "html"));
        String report = null;
        // The report may arrive after load returns, so errors are polled up to 200 times 50 ms,
        // about 10 seconds.
        for (int i = 0; i < 200 && report == null; i++) {
            Thread.sleep(50);
            for (String error : AdServer.errors()) {
                // The last matching error wins; errors that don't match keep the previous value.
                report = error.contains("Required field") && error.contains("1002") ? error : report;
            }
        }
        assertNotNull(AdServer.errors().toString(), report);
    }

    @Test
    public void fullscreenPicksImagesAndIsRejectedWithoutOne() {
        FullscreenBannerData banner = (FullscreenBannerData) load(1003, "fullscreen").getBanner();
        assertTrue(banner.getOptimalPortraitImage().getUrl().endsWith("/img/portrait.png"));
        assertNotNull(banner.getOptimalPortraitImage().getBitmap());
        assertNotNull(banner.getOptimalLandscapeImage().getBitmap());
        assertNotNull(banner.getCloseIcon().getBitmap());
        assertEquals(1, banner.getStatHolder().getTrackers("click").size());

        // The same format on slot 1004 must give no section at all.
        assertNull(load(1004, "fullscreen"));
    }

    @Test
    public void promoLoadsTextsCardsAndImages() {
        AdBannerData banner = (AdBannerData) load(1005, "promo").getBanner();
        assertEquals("Battle Heroes", banner.getTitle());
        assertEquals("Install", banner.getCtaText());
        assertNotNull(banner.getIcon().getBitmap());
        assertNotNull(banner.getImage().getBitmap());
        assertEquals(3, banner.getCards().size());
        for (CarouselCard card : banner.getCards()) {
            assertNotNull(card.getId(), card.getImage().getBitmap());
        }
    }

    @Test
    public void additionalDataLoadsTheFurtherSlot() {
        BannerSection section = load(1006, "promo");
        // Slot 1006 yields the banner of slot 1005, and a request to /mobile/1005/ shows that slot
        // was fetched.
        assertEquals("promo-1", section.getBanner().getId());
        assertEquals(1, section.getBannersCount());
        assertNotNull(lastRequest("/mobile/1005/"));
    }

    @Test
    public void bundleGivesOneBannerWithClickTrackersOnly() {
        BannerSection section = load(1009, "promo");
        AdBannerData banner = (AdBannerData) section.getBanner();
        assertEquals("bundle-1", banner.getId());
        assertEquals(15f, banner.getDuration(), 0);
        assertEquals("campaign=spring", section.getExtraData());
        assertEquals(1, banner.getStatHolder().getTrackers("click").size());
        // Click trackers are kept, but there is no playbackStarted tracker.
        assertTrue(banner.getStatHolder().getTrackers("playbackStarted").isEmpty());
    }

    @Test
    public void unknownSlotOrBadResponseGivesNoSection() {
        assertNull(load(1999, "promo"));
        // Parsing text that isn't JSON returns null instead of throwing.
        assertNull(BannerResponseParser.create().parse("not json", AdSlot.newSlot(AdServer.start()), null,
                AdConfig.newConfig(1, "promo"), context));
    }

    /**
     * Returns the last recorded request that starts with GET and the path, or null when none
     * matched; the whole list is scanned.
     */
    private static String lastRequest(String path) {
        String found = null;
        for (String request : AdServer.requests()) {
            if (request.startsWith("GET " + path)) {
                found = request;
            }
        }
        return found;
    }
}
