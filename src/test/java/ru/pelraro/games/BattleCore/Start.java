package ru.pelraro.games.BattleCore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServer;
import mrgsserver.MRGSServer;

import org.cocos2dx.lib.NativeGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start of the program (`mvn -B test -Dtest=Start`): BattleCoreActivity in Robolectric over the engine
 * stand-in and the MRGS and ad server stand-ins, through create, start, resume, pause, stop and destroy. While it
 * runs, the game makes its first calls (sign-in, products, rewarded video, a notification). Each thing the game
 * was told is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws InterruptedException {
		System.out.println("== MRGS server " + MRGSServer.start() + ", ad server " + AdServer.start());
		NativeGame.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<BattleCoreActivity> game = Robolectric.buildActivity(BattleCoreActivity.class);
		step("create", game.create());
		step("start", game.start());
		step("resume", game.postCreate(null).resume().visible());

		System.out.println("== the game signs in user 42, asks for its products, shows a video and schedules a notification");
		StatisticsManager.authorize(42);
		StatisticsManager.getProductsInfo("gold_pack_1;gold_pack_2");
		settle();
		if (JniBridge.isAvailableSupersonicVideo()) {
			JniBridge.showSupersonicVideo("DefaultRewardedVideo");
		}
		NotificationHelper.postNotification("BattleCore", "Your squad is waiting", 3600);
		settle();

		step("pause", game.pause());
		step("stop", game.stop());
		step("destroy", game.destroy());
		System.out.println("== the game was told " + NativeGame.told.size() + " things");
	}

	private static void step(String name, ActivityController<BattleCoreActivity> game) throws InterruptedException {
		System.out.println("== " + name);
		settle();
	}

	/** Lets the servers answer and the main looper run what they hand back. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
