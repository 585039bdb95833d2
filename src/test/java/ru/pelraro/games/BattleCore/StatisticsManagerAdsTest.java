/*
 * Drives StatisticsManager's offerwall, more-games showcase and fullscreen campaigns against the
 * MRGS and ad test servers, and checks the dialogs, loaded images, tracking requests and native
 * calls. Server answers come on other threads, so await alternates idling the main looper with
 * short sleeps until a condition holds. setUp clears the static admanFullscreen field, builds the
 * activity, waits out queued ad loads and then clears the NativeGame log, so each test sees only
 * its own calls.
 */
package ru.pelraro.games.BattleCore;

import static com.my.target.PromoCardViewsTest.find;
import static com.my.target.PromoCardViewsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.target.AdConfig;
import com.my.target.BannerLoader;
import com.my.target.GridPromoView;
import com.my.target.PromoCardLayout;
import com.my.target.core.views.HtmlBannerViewTest;

import org.cocos2dx.lib.NativeGame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import mrgsserver.Campaigns;
import mrgsserver.MRGSServer;

/**
 * The game's ad jobs, from its calls into StatisticsManager to the screens and to what the game is told.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerAdsTest {
	private ActivityController<BattleCoreActivity> game;

	@Before
	public void setUp() throws Exception {
		MRGSServer.start();
		MRGSServer.reset();
		AdServer.start();
		// admanFullscreen is static and would carry over from an earlier test in the same JVM;
		// setting it to null by reflection starts each test without it.
		Field fullscreen = StatisticsManager.class.getDeclaredField("admanFullscreen");
		fullscreen.setAccessible(true);
		fullscreen.set(null, null);
		game = Robolectric.buildActivity(BattleCoreActivity.class).setup();
		// Draining happens before the log reset, so entries from loads that finish late still land
		// before it and are cleared.
		drainAdLoads();
		NativeGame.reset();
	}

	/**
	 * Up to 1000 rounds of an idle plus a 10 ms sleep, about 10 s, then the assertion fails with
	 * "timed out" if the condition still does not hold.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Loads that earlier tests queued on the ad loader's one thread are done before this one's result. */
	private static void drainAdLoads() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		// Only the completion of this load matters; its result is ignored and the callback just
		// sets the flag.
		BannerLoader.create(AdConfig.newConfig(9999, "promo")).load(RuntimeEnvironment.getApplication(), section -> done.set(true));
		await(done::get);
	}

	/**
	 * False when no dialog was ever shown as well as when the latest one is closed.
	 */
	private static boolean showing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	@Test
	public void authorizeLoadsOffersAndMoreGamesWhichOpenAndPauseCloses() throws Exception {
		StatisticsManager.authorize(7);
		// Native code is told true only once each feature has loaded, so the screens are opened
		// after both arrive.
		await(() -> !NativeGame.told("StatisticsManager.enableMyTargetOfferwall(true)").isEmpty()
				&& !NativeGame.told("StatisticsManager.enableMyTargetShowcase(true)").isEmpty());

		StatisticsManager.showAdmanOffers();
		await(StatisticsManagerAdsTest::showing);
		// Dismissing the offers dialog makes showing() false until the more-games dialog appears,
		// so the next wait really waits for it.
		ShadowDialog.getLatestDialog().dismiss();

		StatisticsManager.openMoreGames();
		await(StatisticsManagerAdsTest::showing);
		// Pausing the activity closes the open showcase dialog.
		game.pause();
		assertFalse(showing());
	}

	@Test
	public void moreGamesShownAgainAfterADismissHasItsImages() throws Exception {
		StatisticsManager.authorize(7);
		await(() -> !NativeGame.told("StatisticsManager.enableMyTargetShowcase(true)").isEmpty());
		StatisticsManager.openMoreGames();
		await(StatisticsManagerAdsTest::showing);
		// Clicking the close button dismisses the showcase; the second
		// enableMyTargetShowcase(true) shows it was loaded and enabled again.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), com.my.target.ImageButton.class).performClick();
		await(() -> NativeGame.told("StatisticsManager.enableMyTargetShowcase(true)").size() == 2);

		StatisticsManager.openMoreGames();
		await(StatisticsManagerAdsTest::showing);
		RecyclerView pages = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
		// Measuring and laying out at 480x800 makes the RecyclerView create its child views;
		// without a layout it would have no children to check.
		pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pages.layout(0, 0, 480, 800);
		assertEquals(2, pages.getChildCount());
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Each page must hold a decoded bitmap, so the images are there on the second showing
			// too.
			assertNotNull(((BitmapDrawable) ((ImageView) pages.getChildAt(i)).getDrawable()).getBitmap());
		}
	}

	@Test
	public void offersSendTheBannersAndTheClickedCardsTrackers() throws Exception {
		StatisticsManager.authorize(7);
		await(() -> !NativeGame.told("StatisticsManager.enableMyTargetOfferwall(true)").isEmpty());
		// AdServer.requests keeps requests from earlier tests, so counts are taken before each
		// action and the wait is for one more than that.
		int shown = Collections.frequency(AdServer.requests(), "GET /stat/promo-1/show");
		StatisticsManager.showAdmanOffers();
		await(StatisticsManagerAdsTest::showing);
		View screen = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The screen is measured at 720x1280 before the promo view is looked up and its show
		// request is awaited.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		View promo = find(screen, GridPromoView.class);
		HtmlBannerViewTest.waitFor("GET /stat/promo-1/show", shown + 1);

		int clicks = Collections.frequency(AdServer.requests(), "GET /stat/promo-1/click");
		// Clicking the first TextView in the promo view must send the banner's own click tracker
		// once.
		find(promo, TextView.class).performClick();
		HtmlBannerViewTest.waitFor("GET /stat/promo-1/click", clicks + 1);
		// The parent of the first PromoCardLayout is the first row; its first two children are
		// expected to send the card-1 and card-2 click trackers in that order.
		ViewGroup firstRow = (ViewGroup) find(promo, PromoCardLayout.class).getParent();
		for (int i = 0; i < 2; i++) {
			String card = "card-" + (i + 1);
			int sent = Collections.frequency(AdServer.requests(), "GET /stat/" + card + "/click");
			tap(firstRow.getChildAt(i));
			HtmlBannerViewTest.waitFor("GET /stat/" + card + "/click", sent + 1);
		}
	}

	@Test
	public void openFullscreenShowsTheCampaignOnlyOnTheDefaultLocation() throws Exception {
		// Off the default location, openFullscreen asks native code through
		// JniBridge.isPlayerOnDefaultLocation and adds no StaticAdsController fragment.
		NativeGame.onDefaultLocation = false;
		Campaigns.startAt(0);
		StatisticsManager.openFullscreen();
		await(() -> !NativeGame.told("JniBridge.isPlayerOnDefaultLocation").isEmpty());
		assertNull(game.get().getFragmentManager().findFragmentByTag("StaticAdsController"));

		NativeGame.onDefaultLocation = true;
		Campaigns.startAt(0);
		StatisticsManager.openFullscreen();
		await(() -> game.get().getFragmentManager().findFragmentByTag("StaticAdsController") != null);
		// Exactly two campaign requests reached the server since setUp's reset.
		assertEquals(2, MRGSServer.requests("AdvertisingCampaigns").size());
		// A non-null view shows the fragment was created, not just found by tag.
		assertNotNull(game.get().getFragmentManager().findFragmentByTag("StaticAdsController").getView());
	}
}
