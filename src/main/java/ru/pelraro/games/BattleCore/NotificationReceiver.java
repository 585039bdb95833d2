/*
 * Builds and posts a notification from the alarm intent's extras: id, title and text. The id keys
 * both the notification and the PendingIntent's request code, so different ids stay separate and a
 * repeated id replaces the earlier notification.
 */
package ru.pelraro.games.BattleCore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows the local notification that NotificationHelper scheduled as an alarm.
 */
public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id falls back to 0.
		int id = intent.getIntExtra("NOTIFICATION_ID", 0);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// From API 26 a notification must name a channel.
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(context, NotificationHelper.NOTIFICATION_CHANNEL_DEFAULT_ID)
				: new Notification.Builder(context);
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(intent.getStringExtra("NOTIFICATION_TITLE"))
				.setContentText(intent.getStringExtra("NOTIFICATION_TEXT"))
				.setAutoCancel(true);
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE));
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
	}
}
