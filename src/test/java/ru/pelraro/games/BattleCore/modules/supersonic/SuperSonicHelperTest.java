/*
 * Checks how StatisticsManager.authorize turns video ads on or off and how JniBridge shows them,
 * reading what the game was told through NativeGame.told. Work is posted to the main looper, so
 * each step is followed by idle() before its results are checked.
 */
package ru.pelraro.games.BattleCore.modules.supersonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;

import org.cocos2dx.lib.NativeGame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.JniBridge;
import ru.pelraro.games.BattleCore.StatisticsManager;

@RunWith(RobolectricTestRunner.class)
public class SuperSonicHelperTest {
	@Before
	public void setUp() {
		// Reset comes before the activity is built, so the counts of told messages include any
		// sent during startup.
		NativeGame.reset();
		Robolectric.buildActivity(BattleCoreActivity.class).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void videoComesWithAuthorizeAndAnUnknownPlacementShowsTheDefault() {
		StatisticsManager.authorize(42);
		idle();
		assertEquals("42", IronSource.getUserId());
		assertEquals(1, NativeGame.told("SuperSonicHelper.videoAvailabilityChanged(true)").size());
		assertTrue(JniBridge.isAvailableSupersonicVideo());

		JniBridge.showSupersonicVideo("no_such_placement");
		idle();
		assertEquals(1, NativeGame.told("SuperSonicHelper.videoViewed()").size());
	}

	@Test
	public void aSecondUserLeavesVideoOff() {
		StatisticsManager.authorize(42);
		idle();
		// Authorizing a different user after 42 turns availability off: exactly one
		// availability-false message arrives, and even the default placement then reports no view.
		StatisticsManager.authorize(43);
		idle();
		assertEquals(1, NativeGame.told("SuperSonicHelper.videoAvailabilityChanged(false)").size());
		assertFalse(JniBridge.isAvailableSupersonicVideo());

		JniBridge.showSupersonicVideo(IronSource.DEFAULT_PLACEMENT);
		idle();
		assertEquals(0, NativeGame.told("SuperSonicHelper.videoViewed()").size());
	}
}
