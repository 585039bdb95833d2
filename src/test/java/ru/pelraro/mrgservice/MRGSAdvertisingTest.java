/*
 * Drives MRGSAdvertising against MRGSServer and AdServer: each test loads a slot with a Recorder
 * delegate, waits for its load callback, opens the screen and then works its views, checking the
 * requests the server received and the links started. Campaigns.startAt picks which campaign the
 * fullscreen load returns: 0 static, 1 playable, 2 video, 3 slider, 4 html, as the expected load
 * strings show. Loads and server requests complete asynchronously, so waiting mixes real time with
 * idling the main looper, and idleFor advances looper time for timers such as skip delays.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.target.CardPromoView;
import com.my.target.PromoCardViewsTest;
import com.my.target.PromoCardsView;
import com.my.target.core.models.AdItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import mrgsserver.Campaigns;
import mrgsserver.MRGSServer;
import ru.pelraro.mrgservice.advertising.R;

/**
 * The game's ads through MRGSAdvertising, against the MRGS server and ad server stand-ins: each
 * campaign screen opened by openFullscreen, the three slots, and closeFullscreen.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGSAdvertisingTest {
    private static final String CAMPAIGNS = "AdvertisingCampaigns";

    private ActivityController<Activity> host;
    private Activity activity;
    private MRGSAdvertising ads;
    private final Recorder delegate = new Recorder();

    /**
     * Records each delegate callback as a string that the tests match exactly, such as "loaded
     * FULLSCREEN true static-1", so ids are joined by commas with no leading one.
     */
    static class Recorder implements MRGSAdvertising.LoadDelegate {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onLoadComplete(MRGSAdvertising.AdvertisingType type, boolean showNotification, List<AdItem> items) {
            StringBuilder ids = new StringBuilder();
            for (AdItem item : items) {
                ids.append(ids.length() == 0 ? "" : ",").append(item.getId());
            }
            calls.add("loaded " + type + " " + showNotification + " " + ids);
        }

        @Override
        public void onViewComplete(MRGSAdvertising.AdvertisingType type) {
            calls.add("view " + type);
        }

        @Override
        public void onVideoComplete(MRGSAdvertising.AdvertisingType type) {
            calls.add("video " + type);
        }

        @Override
        public void onNoAd(MRGSAdvertising.AdvertisingType type) {
            calls.add("noad " + type);
        }
    }

    @Before
    public void setUp() {
        MRGSServer.start();
        // Server records are reset so request counts start at zero for each test.
        MRGSServer.reset();
        AdServer.start();
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        MRGService.setAppContext(activity.getApplicationContext());
        ads = MRGSAdvertising.createInstance(activity, "1006", "1001", "1007");
    }

    private static void await(BooleanSupplier condition) {
        // Polls for up to 10 seconds of real time, idling the main looper every 10 ms so posted
        // callbacks run, and fails with "timed out" once past the deadline. The final idle runs
        // whatever the callback that satisfied the condition posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitCall(String call) {
        await(() -> delegate.calls.contains(call));
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock, firing delayed runnables such as the skip times below
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Loads from the given campaign entry, waits for the expected loaded call, opens it, then
     * waits until the fragment under tag is added and has a view, since both steps are
     * asynchronous.
     */
    private <T extends Fragment> T openCampaign(int entry, String loaded, Class<T> screen, String tag) {
        Campaigns.startAt(entry);
        ads.loadFullscreen(delegate);
        awaitCall(loaded);
        ads.openFullscreen();
        await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        T fragment = screen.cast(activity.getFragmentManager().findFragmentByTag(tag));
        await(() -> fragment.getView() != null);
        return fragment;
    }

    private static int count(String action) {
        return MRGSServer.requests(action).size();
    }

    private static String post(String action, int index) {
        // Asks for index + 1 requests of the action so that get(index) exists; post(action, 1) is
        // the second one.
        return MRGSServer.await(action, index + 1).get(index).body;
    }

    private String nextLink() {
        // getNextStartedActivity takes the intent off the queue, so a link is seen once; null
        // means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** -Dads.shots=DIR saves the view as DIR/name.png, to look at once. */
    private static void shot(View view, String name) {
        String dir = System.getProperty("ads.shots");
        shadowOf(Looper.getMainLooper()).idle();
        // Skipped unless the property is set; a view with zero width was never laid out, and
        // createBitmap rejects a zero size.
        if (dir == null || view.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(dir + "/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void staticCampaignCountsClickAfterDelayAndShowOnce() throws Exception {
        // The impression for static-1 is already posted by the time the close button shows.
        DialogFragment screen = openCampaign(0, "loaded FULLSCREEN true static-1", DialogFragment.class, "StaticAdsController");
        View root = screen.getView();
        await(() -> shown(root.findViewById(R.id.close_button)));
        assertNotNull(((ImageView) root.findViewById(R.id.image)).getDrawable());
        shot(root, "static");
        assertTrue(post("AdvertisingComplete", 0).contains("\"campaign_id\":\"static-1\""));

        // A click before the click delay opens nothing; after a real one-second sleep two clicks
        // open the link, yet only one AdvertisingClick is counted.
        root.findViewById(R.id.image_container).performClick();
        assertNull("clicks wait for the click delay", nextLink());
        Thread.sleep(1000);
        root.findViewById(R.id.image_container).performClick();
        root.findViewById(R.id.image_container).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/static-1", nextLink());
        assertTrue(post("AdvertisingClick", 0).contains("static-1"));

        root.findViewById(R.id.close_button).performClick();
        awaitCall("view FULLSCREEN");
        assertNull(activity.getFragmentManager().findFragmentByTag("StaticAdsController"));
        // The pause gives any late duplicate request time to reach the server before the counts
        // are checked.
        Thread.sleep(300);
        assertEquals(1, count("AdvertisingClick"));
        assertEquals(1, count("AdvertisingComplete"));
    }

    @Test
    public void playableClosesAfterSkipTimeAndCountsCallToAction() throws Exception {
        DialogFragment screen = openCampaign(1, "loaded FULLSCREEN true playable-1", DialogFragment.class, "PlayableAdsController");
        View root = screen.getView();
        WebView webView = root.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/mrgsadvertising/playable-1/index.html"));
        // the page finishes loading while the game is paused
        host.pause();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        host.resume();

        // At one second of looper time the close press is ignored; by four seconds (1000 + 3000)
        // the skip time has passed and the next press closes.
        root.findViewById(R.id.close_button).performClick();
        idleFor(1000);
        shot(root, "playable");
        assertNotNull("close waits for the skip time", activity.getFragmentManager().findFragmentByTag("PlayableAdsController"));
        // Both the FbPlayableAd and the mraid call-to-action lead to the same link and are counted
        // as a single AdvertisingClick.
        js(webView, "FbPlayableAd", "onCTAClick");
        js(webView, "mraid", "openStoreUrl");
        assertEquals(Intent.ACTION_VIEW + " https://example.com/playable-1", nextLink());
        idleFor(3000);
        assertTrue(post("AdvertisingComplete", 0).contains("playable-1"));
        root.findViewById(R.id.close_button).performClick();
        awaitCall("view FULLSCREEN");
        Thread.sleep(300);
        assertEquals(1, count("AdvertisingClick"));
        assertEquals(1, count("AdvertisingComplete"));
    }

    private static void js(WebView webView, String name, String method) throws Exception {
        // Calls a bridge method by reflection, as page script would; the annotation check matters
        // because WebView exposes only @JavascriptInterface methods to script.
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        Method call = bridge.getClass().getMethod(method);
        assertNotNull(call.getAnnotation(JavascriptInterface.class));
        call.setAccessible(true);
        call.invoke(bridge);
    }

    private static MediaPlayer player() throws Exception {
        // MediaInfo(6000, 0) gives a 6000 ms clip that prepares with no delay.
        DataSource source = DataSource.toDataSource("video");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(6000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("video");
        player.prepare();
        return player;
    }

    @Test
    public void playableThatFailsToLoadReportsAndCloses() {
        DialogFragment screen = openCampaign(1, "loaded FULLSCREEN true playable-1", DialogFragment.class, "PlayableAdsController");
        WebView webView = screen.getView().findViewById(R.id.webview);
        // A load error on the page reports AdvertisingContentError, closes the screen and ends
        // with a view callback.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -1, "failed", "file://x");
        awaitCall("view FULLSCREEN");
        assertTrue(post("AdvertisingContentError", 0).contains("playable-1"));
        assertNull(activity.getFragmentManager().findFragmentByTag("PlayableAdsController"));
    }

    @Test
    public void videoWatchedToItsEndIsAVideoComplete() throws Exception {
        DialogFragment screen = openCampaign(2, "loaded FULLSCREEN true video-1", DialogFragment.class, "VideoAdsController");
        View root = screen.getView();
        VideoView video = root.findViewById(R.id.video);
        assertTrue(shadowOf(video).getVideoPath().endsWith("/mrgsadvertising/video-1/video.mp4"));
        MediaPlayer player = player();
        // The prepared callback is fired by hand with the 6000 ms player; one second later the
        // close press is still ignored.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        idleFor(1000);
        shot(root, "video");
        root.findViewById(R.id.close_button).performClick();
        assertNotNull("close waits for the skip time", activity.getFragmentManager().findFragmentByTag("VideoAdsController"));
        root.findViewById(R.id.mute_button).performClick();

        // Completion shows the end image and the close button, and closing then reports video
        // rather than view.
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        assertTrue(shown(root.findViewById(R.id.image)));
        assertTrue(shown(root.findViewById(R.id.close_button)));
        root.findViewById(R.id.close_button).performClick();
        awaitCall("video FULLSCREEN");
        assertTrue(post("AdvertisingComplete", 0).contains("video-1"));
    }

    @Test
    public void videoSkippedIsAViewComplete() throws Exception {
        DialogFragment screen = openCampaign(2, "loaded FULLSCREEN true video-1", DialogFragment.class, "VideoAdsController");
        View root = screen.getView();
        VideoView video = root.findViewById(R.id.video);
        shadowOf(video).getOnPreparedListener().onPrepared(player());
        // After 5100 ms of looper time the skip time has passed, so close works before the 6000 ms
        // clip ends, and this reports a view only.
        idleFor(5100);
        root.findViewById(R.id.close_button).performClick();
        awaitCall("view FULLSCREEN");
        assertFalse(delegate.calls.contains("video FULLSCREEN"));
    }

    @Test
    public void sliderReportsEachSlideShownOnce() {
        // Entry 3 is slider-1 with slides slide-a and slide-b: opening posts AdvertisingShowRoller
        // and the first slide's AdvertisingComplete at once, with close hidden.
        DialogFragment screen = openCampaign(3, "loaded FULLSCREEN true slide-a,slide-b", DialogFragment.class, "SliderAdsController");
        View root = screen.getView();
        assertTrue(post("AdvertisingShowRoller", 0).contains("slider-1"));
        assertTrue(post("AdvertisingComplete", 0).contains("slide-a"));
        assertFalse(shown(root.findViewById(R.id.close_button)));
        RecyclerView slides = root.findViewById(R.id.slider_view);
        // Wait until both slides are laid out so that scrolling has width to work with.
        await(() -> slides.getChildCount() == 2 && slides.getWidth() > 0);
        shot(root, "slider");

        // Scrolling to the second slide posts its AdvertisingComplete, carrying both the slide and
        // slider ids; returning to the first posts none, so the total stays 2, and by then close
        // is shown.
        slides.smoothScrollToPosition(1);
        idleFor(1000);
        String second = post("AdvertisingComplete", 1);
        assertTrue(second, second.contains("slide-b") && second.contains("slider-1"));
        slides.smoothScrollToPosition(0);
        idleFor(1500);
        assertTrue(shown(root.findViewById(R.id.close_button)));
        slides.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/slide-a", nextLink());
        root.findViewById(R.id.close_button).performClick();
        awaitCall("view FULLSCREEN");
        assertEquals(2, count("AdvertisingComplete"));
    }

    @Test
    public void withoutCampaignTheFullscreenSlotShowsAndPauseCloses() {
        Campaigns.startAt(4);
        ads.loadFullscreen(delegate);
        awaitCall("loaded FULLSCREEN true html-1");
        ads.openFullscreen();
        // Entry 4, html-1, is shown in a Dialog rather than a tagged fragment, and closeFullscreen
        // dismisses it and reports a view.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "html");
        ads.closeFullscreen();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        awaitCall("view FULLSCREEN");
    }

    /** In landscape the showcase is the card view: a card and the CTA open their links, the close button closes. */
    @Test
    @Config(qualifiers = "land")
    public void showcaseAndInterstitialSlotsLoadAndOpen() {
        ads.openShowcase();
        assertNull("nothing opens before a load", ShadowDialog.getLatestDialog());
        ads.loadShowcase(delegate);
        awaitCall("loaded SHOWCASE true card-1,card-2,card-3");
        ads.openShowcase();
        View screen = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        shot(screen, "showcase");
        // PromoCardViewsTest helpers locate the card view and tap the first card, whose link
        // differs from the CTA button's promo link.
        CardPromoView promo = PromoCardViewsTest.find(screen, CardPromoView.class);
        View card = PromoCardViewsTest.find(promo, PromoCardsView.class).getChildAt(0);
        PromoCardViewsTest.tap(card);
        assertEquals(Intent.ACTION_VIEW + " https://example.com/card-1", nextLink());
        PromoCardViewsTest.find(promo, Button.class).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/promo-1", nextLink());
        assertTrue(shown(promo.getCloseButton()));
        promo.getCloseButton().performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        awaitCall("view SHOWCASE");

        ads.loadInterstitial(delegate);
        awaitCall("loaded INTERSTITIAL true slide-1,slide-2");
        ads.openInterstitial();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "interstitial");
        // closeFullscreen dismisses the interstitial dialog as well.
        ads.closeFullscreen();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unknownSlotIsNoAd() {
        // An unknown first id (9999) leaves the showcase with no ad, and x as the third id does
        // the same for the interstitial, each reported through onNoAd.
        MRGSAdvertising.createInstance(activity, "9999", "1001", "x").loadShowcase(delegate);
        awaitCall("noad SHOWCASE");
        MRGSAdvertising.createInstance(activity, "1006", "1001", "x").loadInterstitial(delegate);
        awaitCall("noad INTERSTITIAL");
    }
}
