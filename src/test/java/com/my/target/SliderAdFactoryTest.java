/*
 * Loads slider sections through SliderAdFactory and AdExample from the local AdServer and checks
 * which banners survive parsing. The first test expects the section's colours, a decoded close
 * icon and two banners with usable images. The second expects no section at all, both from a slot
 * without banners and from JSON whose only banner has no images.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.my.target.core.models.banners.FullscreenBannerData;
import com.my.target.core.models.sections.SliderSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class SliderAdFactoryTest {

    private Context context;

    @Before
    public void setUp() {
        // The server must be running before any AdConfig slot is loaded, so each test starts it
        // first.
        AdServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void sliderKeepsOnlyBannersWithACachedImage() {
        // Slot 1007 is expected to give exactly two banners, slide-1 and slide-2, in that order.
        SliderSection section = AdExample.load(SliderAdFactory.create(AdConfig.newConfig(1007, "slider")), context);
        assertEquals(0xFF202020, section.getBackgroundColor());
        assertEquals(0xFF808080, section.getMarkerColor());
        assertEquals(-1, section.getActiveMarkerColor());
        assertNotNull(section.getCloseIcon().getBitmap());
        assertEquals(2, section.getBannersCount());
        FullscreenBannerData first = section.getBanners().get(0);
        assertEquals("slide-1", first.getId());
        // Slide-1's portrait image must be on disk in DiskCache, while it has no landscape image
        // at all.
        assertNotNull(DiskCache.getInstance().getCachedFile(first.getOptimalPortraitImage().getUrl()));
        assertNull(first.getOptimalLandscapeImage());
        assertEquals("slide-2", section.getBanners().get(1).getId());
        assertNotNull(section.getBanners().get(1).getOptimalLandscapeImage().getBitmap());
    }

    @Test
    public void noBannersMeansNoSection() {
        assertNull(AdExample.load(SliderAdFactory.create(AdConfig.newConfig(1008, "slider")), context));
        // A banner with only an id and no images is dropped, which leaves no banners, so parse
        // returns null rather than an empty section.
        assertNull(SliderAdParser.create().parse("{\"slider\":{\"banners\":[{\"id\":\"no-images\"}]}}",
                AdSlot.newSlot(AdServer.start()), null, AdConfig.newConfig(1, "slider"), context));
    }
}
