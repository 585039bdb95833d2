/*
 * Runs BattleCoreActivity through a full lifecycle while a receiver on SharedMessageDispatcher
 * records each message type. It checks that creation sets up the default notification channel and
 * resumes IronSource, that lifecycle steps, an activity result and saved state reach receivers as
 * messages in order, and that stopping pauses IronSource and notifies the native game once. The
 * receiver is removed in finally because the dispatcher is a shared instance that would otherwise
 * keep it for later tests.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.ironsource.mediationsdk.IronSource;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.NativeGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.pelraro.games.BattleCore.messages.IMessage;
import ru.pelraro.games.BattleCore.messages.IMessageReceiver;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;

@RunWith(RobolectricTestRunner.class)
public class BattleCoreActivityTest {
	@Test
	public void lifecycleReachesThePartsAndTheGame() {
		// Clearing NativeGame's record first means told counts only calls made in this test.
		NativeGame.reset();
		final List<String> heard = new ArrayList<String>();
		IMessageReceiver listener = new IMessageReceiver() {
			@Override
			public boolean handleMessage(IMessage message) {
				// The prefix and suffix are stripped so the recorded list reads as short type
				// names.
				heard.add(message.getType().replace("CoreMessageType.", "").replace(".MESSAGE_TYPE", ""));
				return false;
			}
		};
		SharedMessageDispatcher.getInstance().addReceiver(listener);
		try {
			ActivityController<BattleCoreActivity> game = Robolectric.buildActivity(BattleCoreActivity.class).setup();
			BattleCoreActivity activity = game.get();
			assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(NotificationHelper.NOTIFICATION_CHANNEL_DEFAULT_ID));
			assertTrue(IronSource.isResumed());

			// receiveResult needs a matching earlier startActivityForResult, here with request
			// code 5, to deliver the result that becomes OnActivityResultMessage.
			activity.startActivityForResult(new Intent("pick"), 5);
			shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent());
			game.pause().saveInstanceState(new Bundle()).stop().destroy();
			assertFalse(IronSource.isResumed());
			// The game hears about the stop exactly once across stop and destroy.
			assertEquals(1, NativeGame.told("JniBridge.onApplicationStopped()").size());
			assertEquals("[ON_START, ON_RESUME, OnActivityResultMessage, ON_PAUSE, SaveInstanceStateMessage, ON_STOP, ON_DESTROY]", heard.toString());
		} finally {
			SharedMessageDispatcher.getInstance().removeReceiver(listener);
		}
	}
}
