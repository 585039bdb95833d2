package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.my.target.AdConfig;
import com.my.target.BannerLoader;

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
		Field fullscreen = StatisticsManager.class.getDeclaredField("admanFullscreen");
		fullscreen.setAccessible(true);
		fullscreen.set(null, null);
		game = Robolectric.buildActivity(BattleCoreActivity.class).setup();
		drainAdLoads();
		NativeGame.reset();
	}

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
		BannerLoader.create(AdConfig.newConfig(9999, "promo")).load(RuntimeEnvironment.getApplication(), section -> done.set(true));
		await(done::get);
	}

	private static boolean showing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	@Test
	public void authorizeLoadsOffersAndMoreGamesWhichOpenAndPauseCloses() throws Exception {
		StatisticsManager.authorize(7);
		await(() -> !NativeGame.told("StatisticsManager.enableMyTargetOfferwall(true)").isEmpty()
				&& !NativeGame.told("StatisticsManager.enableMyTargetShowcase(true)").isEmpty());

		StatisticsManager.showAdmanOffers();
		await(StatisticsManagerAdsTest::showing);
		ShadowDialog.getLatestDialog().dismiss();

		StatisticsManager.openMoreGames();
		await(StatisticsManagerAdsTest::showing);
		game.pause();
		assertFalse(showing());
	}

	@Test
	public void openFullscreenShowsTheCampaignOnlyOnTheDefaultLocation() throws Exception {
		NativeGame.onDefaultLocation = false;
		Campaigns.startAt(0);
		StatisticsManager.openFullscreen();
		await(() -> !NativeGame.told("JniBridge.isPlayerOnDefaultLocation").isEmpty());
		assertNull(game.get().getFragmentManager().findFragmentByTag("StaticAdsController"));

		NativeGame.onDefaultLocation = true;
		Campaigns.startAt(0);
		StatisticsManager.openFullscreen();
		await(() -> game.get().getFragmentManager().findFragmentByTag("StaticAdsController") != null);
		assertEquals(2, MRGSServer.requests("AdvertisingCampaigns").size());
		assertNotNull(game.get().getFragmentManager().findFragmentByTag("StaticAdsController").getView());
	}
}
