package ru.pelraro.games.BattleCore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;

import java.util.Map;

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
		for (Map.Entry<String, Double> product : Configuration.getSkuToPrice().entrySet()) {
			PlayStoreStandIn.addProduct(product.getKey(), "inapp", product.getKey(), Math.round(product.getValue() * 1e6), "EUR");
		}
		ActivityController<BattleCoreActivity> game = Robolectric.buildActivity(BattleCoreActivity.class);
		System.out.println("== create");
		game.create();
		settle();
		System.out.println("== start");
		game.start();
		settle();
		System.out.println("== resume");
		game.postCreate(null).resume().visible();
		settle();

		System.out.println("== the game signs in user 42, asks for its products, shows a video and schedules a notification");
		StatisticsManager.authorize(42);
		StatisticsManager.getProductsInfo("gold_pack_1;gold_pack_2");
		settle();
		if (JniBridge.isAvailableSupersonicVideo()) {
			JniBridge.showSupersonicVideo("DefaultRewardedVideo");
		}
		NotificationHelper.postNotification("BattleCore", "Your squad is waiting", 3600);
		settle();

		System.out.println("== pause");
		game.pause();
		settle();
		System.out.println("== stop");
		game.stop();
		settle();
		System.out.println("== destroy");
		game.destroy();
		settle();
		System.out.println("== the game was told " + NativeGame.told.size() + " things");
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
