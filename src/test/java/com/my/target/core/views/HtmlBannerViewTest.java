/*
 * Drives HtmlBannerView with the banner loaded from AdServer slot 1001 and plays the page's side
 * by calling the WebView's "adBridge" JavaScript interface reflectively. Each posted message is
 * checked against the listener callbacks recorded in events, the script the view evaluates back
 * into the page, and the requests and errors AdServer receives. The helpers find the WebView and
 * close button by child position, so they depend on the view's hierarchy. waitFor is public and
 * static so other tests can poll AdServer's request log with it.
 */
package com.my.target.core.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.my.target.AdConfig;
import com.my.target.BannerLoader;
import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.HtmlBannerData;
import com.my.target.core.models.sections.BannerSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import adserver.AdServer;

/**
 * The HTML banner from the ad server stand-in's html slot (1001, close allowed after 2 s).
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlBannerViewTest {

    private Activity activity;
    private HtmlBannerView view;
    /**
     * Every listener callback appends a label, so tests compare the exact order and number of
     * callbacks.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = HtmlBannerView.create(activity);
        activity.setContentView(view.getView());
        view.setListener(new BannerView.Listener() {
            @Override
            public void onCloseClick() {
                events.add("closeClick");
            }

            @Override
            public void onCloseRequested() {
                events.add("closeRequested");
            }

            @Override
            public void onClick(String url, Context context) {
                events.add("click " + url);
            }

            @Override
            public void onAdStart(Context context) {
                events.add("start");
            }
        });
    }

    private WebView webView() {
        // The WebView is expected as the first child of the view's first child; a change to the
        // view's hierarchy breaks this lookup.
        return (WebView) ((ViewGroup) ((ViewGroup) view.getView()).getChildAt(0)).getChildAt(0);
    }

    private View closeButton() {
        return ((ViewGroup) view.getView()).getChildAt(1);
    }

    private void post(String json) throws Exception {
        // The interface is looked up by the name it was registered under, and setAccessible lets
        // the reflective call through even if the bridge's class is not public.
        Object bridge = shadowOf(webView()).getJavascriptInterface("adBridge");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, json);
        // Idling the main looper runs whatever the view posted while handling the message, so
        // checks made right after see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastCommand() {
        // Only the most recently evaluated script is returned, so each check has to follow the
        // call it is about.
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    private void load() {
        BannerSection section = BannerLoader.create(AdConfig.newConfig(1001, "html")).load(activity);
        view.load(section, (HtmlBannerData) section.getBanner());
    }

    /** Loads the html, answers ready, click, stat and error, pauses and resumes, and closes. */
    @Test
    public void htmlBannerAnswersItsPage() throws Exception {
        load();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView()).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("<a href='https://example.com/'>Ad</a>"));

        post("{\"type\":\"onReady\"}");
        // Answering onReady makes the view send the page a command whose JSON contains
        // "fullscreen".
        assertTrue(lastCommand().contains("\"command\":\"fullscreen\""));
        view.pause();
        assertTrue(lastCommand().contains("\"pause\""));
        view.resume();
        assertTrue(lastCommand().contains("\"resume\""));

        post("{\"type\":\"onAdClick\",\"url\":\"https://example.com/x\"}");
        post("{\"type\":\"onAdStart\"}");
        // Earlier hits are counted first so that the wait below expects exactly one more request
        // than before.
        int stats = Collections.frequency(AdServer.requests(), "GET /stat/html-1/custom");
        // AdServer.start() returns the server's base url, to which the stat path is appended.
        post("{\"type\":\"onStat\",\"url\":\"" + AdServer.start() + "stat/html-1/custom\"}");
        post("{\"type\":\"onError\",\"message\":\"boom\"}");
        // onStat and onError add no callback of their own; the error shows up only as a close
        // request, after the click and start events.
        assertEquals(List.of("click https://example.com/x", "start", "closeRequested"), events);
        waitFor("GET /stat/html-1/custom", stats + 1);
        // The error report reaches the server in the background, so this polls up to 200 times at
        // 50 ms, about 10 seconds.
        for (int i = 0; i < 200 && !AdServer.errors().toString().contains("boom"); i++) {
            Thread.sleep(50);
        }
        assertTrue(AdServer.errors().toString().contains("boom"));

        closeButton().performClick();
        assertTrue(events.contains("closeClick"));
    }

    /** The close button shows only after the banner's delay, also across a resume; a close icon that failed leaves the default one. */
    @Test
    public void closeButtonWaitsForTheDelay() {
        // Resuming before any banner is loaded must leave the close button hidden.
        view.resume();
        assertEquals(View.GONE, closeButton().getVisibility());
        BannerSection section = BannerLoader.create(AdConfig.newConfig(1001, "html")).load(activity);
        // The close icon points at an image the server does not have, so loading it fails and the
        // default icon is expected to stay, shown by a positive measured width.
        section.getBanner().setCloseIcon(ImageData.fromUrl(AdServer.start() + "img/missing.png", 32, 32));
        view.load(section, (HtmlBannerData) section.getBanner());
        view.resume();
        assertEquals(View.GONE, closeButton().getVisibility());
        // 2100 ms of looper time is just past the banner's delay, counted from the resume after
        // load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, closeButton().getVisibility());
        closeButton().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(closeButton().getMeasuredWidth() > 0);
    }

    /** A link opens only after the user tapped the page. */
    @Test
    public void linkNeedsATap() {
        load();
        WebView web = webView();
        // The request reports hasGesture false, so only the view's own tap tracking can turn it
        // into a click.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("https://example.com/");
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The WebView's own navigation is blocked even before a tap, with no click reported yet.
        assertTrue(client.shouldOverrideUrlLoading(web, request));
        assertEquals(List.of(), events);
        long now = SystemClock.uptimeMillis();
        // A down and up 50 ms apart at the same point count as a user tap on the page.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        client.shouldOverrideUrlLoading(web, request);
        assertEquals(List.of("click https://example.com/"), events);
    }

    /** A page that cannot load asks to be closed. */
    @Test
    public void sectionWithoutHtmlClosesAtOnce() {
        BannerSection section = BannerLoader.create(AdConfig.newConfig(1001, "html")).load(activity);
        // With no html wrapper the view has no page to load, and it asks to close during load
        // itself.
        section.setHtmlWrapper(null);
        view.load(section, (HtmlBannerData) section.getBanner());
        assertEquals(List.of("closeRequested"), events);
    }

    /** Waits until the ad server stand-in has had the request the given number of times in all. */
    public static void waitFor(String request, int times) throws InterruptedException {
        // Polls up to 200 times at 50 ms; the final check uses equality, so too many requests fail
        // as well, with the request named in the message.
        for (int i = 0; i < 200 && Collections.frequency(AdServer.requests(), request) < times; i++) {
            Thread.sleep(50);
        }
        assertEquals(request, times, Collections.frequency(AdServer.requests(), request));
    }
}
