/*
 * Checks that NotificationHelper.postNotification schedules an RTC_WAKEUP alarm the given number
 * of seconds ahead. Firing that alarm must show a notification with the given title and text on
 * channel "1", which is named "General notifications".
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
	private BattleCoreActivity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void alarmShowsTheNotificationOnTheDefaultChannel() {
		long now = ShadowSystem.currentTimeMillis();
		NotificationHelper.postNotification("BattleCore", "Your squad is waiting", 60);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 60 seconds become 60000 ms after now; the 5000 ms margin allows for clock time passing
		// between reading now and scheduling, so a trigger at now + 60012 passes.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);

		alarms.fireAlarm(alarm);
		// Idling delivers the fired alarm's broadcast to its receiver, which posts the
		// notification.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		assertEquals("General notifications", manager.getNotificationChannel("1").getName().toString());
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("1", shown.getChannelId());
		assertEquals("BattleCore", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your squad is waiting", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
