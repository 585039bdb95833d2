/*
 * Checks under Robolectric that starting BattleCoreActivity registers for push, stores the id in
 * the "gcm_registration_id" preference and passes it to native code. It also checks that a push
 * broadcast ends up as a shown notification by way of a scheduled alarm. NativeGame keeps a log of
 * what the game was told, and the assertions count its entries by exact text or prefix.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.lib.NativeGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GCMServiceTest {
	@Test
	public void registersOnceStoresTheIdAndHandsItToTheGame() {
		NativeGame.reset();
		// Running AsyncTask background work inline on the calling thread lets registration finish
		// before the looper idle returns, so the id can be read straight away.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BattleCoreActivity activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// Filtered by id: another test's activity may still be registering on a background thread.
		String id = activity.GetPreference("gcm_registration_id");
		assertNotNull(id);
		// The count is matched on the full text including this id, so only hand-offs of this
		// activity's id are counted.
		assertEquals(1, NativeGame.told("GCMService.NativeSendRegistrationID(" + id + ")").size());

		// A new registration would store and hand on a new id.
		new GCMService(activity);
		assertEquals(id, activity.GetPreference("gcm_registration_id"));
		// The count goes from 1 to 2 with no looper idle in between, so the second registration
		// reached native code during the constructor call.
		assertEquals(2, NativeGame.told("GCMService.NativeSendRegistrationID(" + id + ")").size());
	}

	@Test
	public void pushBecomesALocalNotification() {
		BattleCoreActivity activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
		// The broadcast uses the GCM receive action and is limited to the app's own package, so
		// only its receiver gets it; the "text" extra carries the message.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName()).putExtra("text", "raid at 8");
		activity.sendOrderedBroadcast(push, null);
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// The receiver schedules an alarm instead of posting at once, so the test fires that alarm
		// and idles the looper to get the notification posted.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		// The text is "Received: " followed by the extras Bundle's toString, so only the prefix
		// and the pushed text are checked, not the exact string.
		assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Received: Bundle["));
		assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("raid at 8"));
	}
}
