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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

// Its own sandbox (an extra instrumented package), so NotificationHelper's id sequence starts as in a new process.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.lib")
public class NotificationHelperTest {
	private BattleCoreActivity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void firstNotificationsOfTheProcessCanBeCancelled() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		NotificationHelper.postNotification("a", "one", 60);
		NotificationHelper.postNotification("b", "two", 120);
		assertEquals(2, alarms.getScheduledAlarms().size());

		android.content.Intent in = new android.content.Intent(CustomApplication.getAppContext(), NotificationReceiver.class).setData(android.net.Uri.parse("1"));
		android.app.PendingIntent pi = android.app.PendingIntent.getBroadcast(CustomApplication.getAppContext(), 0, in, android.app.PendingIntent.FLAG_NO_CREATE | android.app.PendingIntent.FLAG_IMMUTABLE);
		System.out.println("DBG " + pi + " " + alarms.getScheduledAlarms().get(0).operation + " eq=" + pi.equals(alarms.getScheduledAlarms().get(0).operation)+ " same=" + (alarms == shadowOf((AlarmManager) CustomApplication.getAppContext().getSystemService(Context.ALARM_SERVICE))));
		((AlarmManager) CustomApplication.getAppContext().getSystemService(Context.ALARM_SERVICE)).cancel(pi);
		System.out.println("DBG2 " + alarms.getScheduledAlarms().size());
		NotificationHelper.cancelAllNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void alarmShowsTheNotificationOnTheDefaultChannel() {
		long now = System.currentTimeMillis();
		NotificationHelper.postNotification("BattleCore", "Your squad is waiting", 60);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);

		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		assertEquals("General notifications", manager.getNotificationChannel("1").getName().toString());
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("1", shown.getChannelId());
		assertEquals("BattleCore", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your squad is waiting", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
