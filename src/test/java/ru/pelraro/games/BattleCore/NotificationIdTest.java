/*
 * Checks that the first two notifications scheduled in a new process each get their own alarm and
 * that cancelAllNotifications removes both.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

// Its own sandbox (an extra instrumented package), so NotificationHelper's id sequence starts as in a new process.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.lib")
public class NotificationIdTest {
	@Test
	public void firstNotificationsOfTheProcessCanBeCancelled() {
		BattleCoreActivity activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		NotificationHelper.postNotification("a", "one", 60);
		NotificationHelper.postNotification("b", "two", 120);
		// Two entries show the posts used different PendingIntents; setting an alarm with an equal
		// PendingIntent replaces the earlier one, which would leave one entry.
		assertEquals(2, alarms.getScheduledAlarms().size());

		NotificationHelper.cancelAllNotifications();
		// Zero left means the cancel reached the ids given to the very first posts of the id
		// sequence.
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
