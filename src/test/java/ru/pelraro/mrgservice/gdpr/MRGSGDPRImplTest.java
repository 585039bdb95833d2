/*
 * Tests the consent flow of MRGSGDPRImpl. It checks when the MRGSGDPR dialog fragment appears,
 * what its WebView page says, and which agreed and server versions end up in the mrgsgdpr
 * preferences. setUp resets the server, clears the static GDPR and CCPA instances, removes
 * VersionHandler delegates, starts MRGService on a new activity, and takes the implementation from
 * the factory. Server versions reach the app through serverAnswers, which sends a ServerData
 * request through MRGSTransferManager and waits for the answer. Dialog actions are delivered as
 * URL loads or back presses, each followed by idling the main looper.
 */
package ru.pelraro.mrgservice.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mrgsserver.MRGSServer;
import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.ccpa.MRGSCCPA;

@RunWith(RobolectricTestRunner.class)
public class MRGSGDPRImplTest {
    /**
     * The version stored when the user accepts before any server version has arrived.
     */
    private static final int DEFAULT_VERSION = VersionHandler.CURRENT_AGREEMENT_DEFAULT_VERSION;

    /**
     * Captured so tearDown can put the default locale back after a test changes it.
     */
    private final Locale locale = Locale.getDefault();
    private Activity activity;
    private MRGSGDPRImpl gdpr;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        MRGSServer.start();
        MRGSServer.reset();
        setStatic(MRGSGDPR.MRGSGDPRFactory.class, "instance", null);
        setStatic(MRGSCCPA.class, "instance", null);
        dropVersionHandlers();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRGService.instance().onStart(activity);
        gdpr = (MRGSGDPRImpl) MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR();
        prefs = activity.getSharedPreferences("mrgsgdpr", 0);
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        // Dropped again after each test as well, so handlers registered during this test are not
        // left for later ones.
        dropVersionHandlers();
    }

    /** Other tests' handlers would answer for another app's preferences. */
    static void dropVersionHandlers() throws Exception {
        Field delegates = MRGSTransferManager.class.getDeclaredField("delegates");
        delegates.setAccessible(true);
        ((List<?>) delegates.get(null)).removeIf(delegate -> delegate instanceof VersionHandler);
    }

    @Test
    public void firstStartShowsConsentInUserLanguageAndAcceptStoresIt() {
        Locale.setDefault(new Locale("ru"));
        gdpr.start(activity);
        // The dialog is added in a fragment transaction that runs only when the main looper idles.
        idle();

        WebView page = shownPage();
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Ваша конфиденциальность</h1>"));
        // After the texts are filled in, no $GDPR_ placeholder may remain in the page.
        assertFalse(html.contains("$GDPR_"));

        // The page reports a choice by loading about:blank with the ticked boxes as the query.
        // Ticking both boxes here results in AdvertisingAccepted being true.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "about:blank?checkboxAgree&checkboxContact");
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("MRGSGDPR"));
        assertEquals(DEFAULT_VERSION, prefs.getInt("AgreedVersion", 0));
        assertTrue(prefs.getBoolean("AdvertisingAccepted", false));
    }

    @Test
    public void serverVersionIsTakenOnFirstStartAndANewerOneAsksAgain() throws Exception {
        prefs.edit().putInt("AgreedVersion", DEFAULT_VERSION).apply();
        gdpr.start(activity);
        // With no server version received yet, this still counts as a first start, even though
        // AgreedVersion is already set.
        assertTrue(gdpr.isFirstStart());
        // On a first start, the first server version is taken as agreed without asking.
        // AgreedVersion becomes the default plus 100, and the first start ends.
        serverAnswers(DEFAULT_VERSION + 100);
        assertEquals(DEFAULT_VERSION + 100, prefs.getInt("AgreedVersion", 0));
        assertFalse(gdpr.isFirstStart());

        // A later, higher version (default plus 200) is stored only as ServerVersion.
        // AgreedVersion stays at default plus 100, so the next start asks again with the
        // changed-terms page.
        serverAnswers(DEFAULT_VERSION + 200);
        assertEquals(DEFAULT_VERSION + 100, prefs.getInt("AgreedVersion", 0));
        gdpr.start(activity);
        idle();
        WebView page = shownPage();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Our privacy terms have changed</h1>"));

        MRGSGDPRActivity dialog = (MRGSGDPRActivity) activity.getFragmentManager().findFragmentByTag("MRGSGDPR");
        // A back press declines. The dialog closes and the agreed version stays at default plus
        // 100.
        dialog.getDialog().onBackPressed();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("MRGSGDPR"));
        assertEquals(DEFAULT_VERSION + 100, prefs.getInt("AgreedVersion", 0));
    }

    @Test
    public void declinedFirstConsentIsAskedAgainAndAnAcceptTakesTheServerVersion() throws Exception {
        gdpr.start(activity);
        idle();
        // The server version arrives while the first consent dialog is still open.
        serverAnswers(DEFAULT_VERSION + 100);
        ((MRGSGDPRActivity) activity.getFragmentManager().findFragmentByTag("MRGSGDPR")).getDialog().onBackPressed();
        idle();
        // Declining the first consent stores nothing, so AgreedVersion reads as the fallback 0.
        assertEquals(0, prefs.getInt("AgreedVersion", 0));

        gdpr.start(activity);
        idle();
        WebView page = shownPage();
        // Accepting on the next start stores the server version (default plus 100) rather than the
        // default.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "about:blank?checkboxAgree");
        idle();
        assertEquals(DEFAULT_VERSION + 100, prefs.getInt("AgreedVersion", 0));
    }

    @Test
    public void missingPageCancelsWithOneResult() {
        // A missing page file must cancel the dialog with exactly one result code, not two.
        assertEquals(cancelled("mrgsgdpr/missing.html"), results(Activity.RESULT_CANCELED));
    }

    @Test
    public void missingArgumentsCancelWithOneResult() {
        assertEquals(cancelled(null), results(Activity.RESULT_CANCELED));
    }

    /**
     * Shows the dialog with the given page file as its only option, records every result code, and
     * checks that the fragment has been removed.
     */
    private List<Integer> cancelled(String file) {
        final List<Integer> results = new ArrayList<>();
        MRGSGDPRActivity.Builder builder = new MRGSGDPRActivity.Builder();
        builder.setFileName(file);
        builder.setResultReceiver(new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
            }
        });
        MRGSGDPRActivity.showGDPR(activity, builder);
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("MRGSGDPR"));
        return results;
    }

    private static List<Integer> results(int code) {
        List<Integer> results = new ArrayList<>();
        results.add(code);
        return results;
    }

    private void serverAnswers(int version) throws InterruptedException {
        // Set on the server before the request, so the ServerData answer carries this version and
        // time.
        MRGSServer.setGdpr(version, 1600000000);
        final CountDownLatch answered = new CountDownLatch(1);
        // Counts the latch down when an answer is delivered. It is removed after the wait so it
        // does not outlive this call.
        MRGSTransferManager.MRGSTransferManagerDelegate last = new MRGSTransferManager.MRGSTransferManagerDelegate() {
            @Override
            public void uploadFinished(String response, MRGSMap result) {
                answered.countDown();
            }

            @Override
            public void uploadFailed(MRGSMap dataIn, String error, MRGSMap errorIn) {
            }
        };
        MRGSTransferManager.addDelegate(last);
        MRGSMap get = new MRGSMap();
        get.put("action", "ServerData");
        MRGSMap request = new MRGSMap();
        request.put("GET", get);
        // The ServerData action is wrapped under a GET entry before it is queued for sending.
        MRGSTransferManager.addToSendingBuffer(request);
        // Waits up to 5 seconds. The ServerVersion and ServerTime checks that follow show the
        // VersionHandler has read the answer into preferences.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        MRGSTransferManager.removeDelegate(last);
        assertEquals(version, prefs.getInt("ServerVersion", 0));
        assertEquals(1600000000, prefs.getInt("ServerTime", 0));
    }

    private WebView shownPage() {
        MRGSGDPRActivity dialog = (MRGSGDPRActivity) activity.getFragmentManager().findFragmentByTag("MRGSGDPR");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        // The WebView is the first child of the fragment's root view, and the dialog must be
        // showing before it is returned.
        return (WebView) ((ViewGroup) dialog.getView()).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
