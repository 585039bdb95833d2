/*
 * Exercises four helpers in turn: DimensionConverter scaling under a fixed density,
 * FullscreenDialog's listener callbacks, BrowserLayout's in-place link handling, and
 * MediaAdController's load-then-show notifications. Each test builds its own objects with no
 * shared setup. Only the controller test needs AdServer, and it waits for a background load by
 * polling while idling the main looper.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.FrameLayout;

import com.my.target.core.models.banners.AdBannerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class TargetHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "xhdpi")
    public void dimensionConverterKeepsSourceAndScaledRects() {
        DimensionConverter converter = DimensionConverter.create(context);
        converter.setSize(10, 20);
        assertEquals(new Rect(0, 0, 10, 20), converter.getSourceRect());
        // Under xhdpi the density is 2, so the 10 by 20 size scales to 20 by 40 while the source
        // rect keeps the size as set.
        assertEquals(new Rect(0, 0, 20, 40), converter.getScaledRect());
    }

    @Test
    public void fullscreenDialogLetsItsListenerFillIt() {
        List<String> events = new ArrayList<>();
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FullscreenDialog dialog = FullscreenDialog.create(new FullscreenDialog.DialogListener() {
            @Override
            public void onDialogCreated(FullscreenDialog d, FrameLayout frameLayout) {
                events.add("created " + (frameLayout != null));
            }

            @Override
            public void onDialogFocusChanged(boolean hasFocus) {
                events.add("focus " + hasFocus);
            }

            @Override
            public void onDialogDismiss() {
                events.add("dismiss");
            }
        }, activity);
        dialog.show();
        dialog.setFullscreen();
        dialog.onWindowFocusChanged(true);
        dialog.dismiss();
        // Each callback fires exactly once for this call order, and onDialogCreated receives a
        // non-null FrameLayout.
        assertEquals("[created true, focus true, dismiss]", events.toString());
    }

    @Test
    public void browserOpensLinksInPlaceAndShowsTheHost() {
        BrowserLayout browser = new BrowserLayout(context);
        browser.loadUrl("https://example.com/start");
        // The url label shows only the host of the loaded url, without scheme or path.
        assertEquals("example.com", browser.urlView.getText().toString());
        UrlOverrideClient client = (UrlOverrideClient) shadowOf(browser.getWebView()).getWebViewClient();
        // A true result means the client took over the url and loaded it in the same WebView,
        // which the last loaded url and the updated host label confirm.
        assertTrue(client.shouldOverrideUrlLoading(browser.getWebView(), "https://other.example.org/page"));
        assertEquals("https://other.example.org/page", shadowOf(browser.getWebView()).getLastLoadedUrl());
        assertEquals("other.example.org", browser.urlView.getText().toString());
    }

    @Test
    public void mediaAdControllerTellsItsListenerOnLoadAndShow() throws Exception {
        AdServer.start();
        List<AdBannerData> ready = new ArrayList<>();
        MediaAdController controller = new MediaAdController(new MediaAdController.Listener() {
            @Override
            public void onReady(AdBannerData banner) {
                ready.add(banner);
            }

            @Override
            public void onNoAd() {
                ready.add(null);
            }
        });
        controller.load(AdConfig.newConfig(1005, "promo"), context);
        // Polls at most 600 times at 50 ms, about 30 seconds, and idles the main looper each round
        // so callbacks posted there can run; it stops as soon as one arrives.
        for (int i = 0; i < 600 && ready.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // onNoAd adds null, so a non-null first entry means onReady fired.
        assertNotNull(ready.get(0));
        assertEquals("promo-1", ready.get(0).getId());
        controller.show();
        shadowOf(Looper.getMainLooper()).idle();
        // show() calls onReady a second time with the very same banner object rather than a new
        // one.
        assertEquals(2, ready.size());
        assertSame(ready.get(0), ready.get(1));
    }
}
