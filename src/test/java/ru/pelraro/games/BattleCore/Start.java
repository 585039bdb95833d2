package ru.pelraro.games.BattleCore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.NativeGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start of the program (`mvn -B test -Dtest=Start`): BattleCoreActivity in Robolectric over the engine
 * stand-in, through create, start, resume, pause, stop and destroy, printing what the game was told.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		NativeGame.reset();
		ActivityController<BattleCoreActivity> game = Robolectric.buildActivity(BattleCoreActivity.class);
		step("create", game.create());
		step("start", game.start());
		step("resume", game.postCreate(null).resume().visible());
		step("pause", game.pause());
		step("stop", game.stop());
		step("destroy", game.destroy());
		System.out.println("== the game was told " + NativeGame.told.size() + " things");
	}

	private static void step(String name, ActivityController<BattleCoreActivity> game) {
		System.out.println("== " + name);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
