/*
 * Schedules local notifications as RTC wakeup alarms that broadcast to the activity's receiver
 * class, and cancels them. Each alarm takes its id from a static counter. The id is also used as
 * the intent's data URI, so different ids give distinct PendingIntents even though the request
 * code is always 0. cancelAllNotifications walks the ids upward from 1, stops at the first one
 * with no pending broadcast, and then resets the counter. Channel creation is a separate call and
 * has effect only on API 26 and above.
 */
package ru.pelraro.games.BattleCore;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class NotificationHelper {
    public final static String NOTIFICATION_CHANNEL_DEFAULT_ID = "1";
    /**
     * Upper bound of the cancel loop, and the threshold above which posting reports the max-id
     * metric.
     */
    private static final int MAX_NOTIFICATION_ID = 100;

    /**
     * Ids from 9 to 100 report the valid-id metric, and ids above 100 report the max-id metric.
     */
    private static final int MAX_VALID_NOTIFICATION_ID = 8;
    private static final int MIN_NOTIFICATION_ID = 1;

    private static final String TAG = "NotificationHelper";

    /**
     * A plain static counter shared by post and cancel, with no synchronisation.
     */
    private static int notificationIdSequence = MIN_NOTIFICATION_ID;

    public static void cancelAllNotifications() {
        Log.d(TAG, "Cancel all notifications");

        Context context = CustomApplication.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, BattleCoreActivity.getActivity().getNotificationsReceiverClass());

        int i = MIN_NOTIFICATION_ID;
        // The loop stops at the first id with no pending broadcast. For example, with ids 1, 2 and
        // 4 pending, it cancels 1 and 2 and stops at 3.
        for (; i <= MAX_NOTIFICATION_ID; i++) {
            intent.setData(Uri.parse(String.valueOf(i)));
            // FLAG_NO_CREATE returns the existing PendingIntent or null. Matching uses the
            // component and the data URI, not the extras.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

            if (pIntent == null)
            {
                Log.d(TAG, "break i=" + i);
                break;
            }
            Log.d(TAG, "pIntent.cancel() i=" + i);

            alarmManager.cancel(pIntent);
            // The PendingIntent itself is cancelled as well as the alarm, so a later
            // FLAG_NO_CREATE lookup for that id returns null.
            pIntent.cancel();
        }
        // The id sequence restarts here, at the first id the loop cancels.
        notificationIdSequence = MIN_NOTIFICATION_ID;
    }

    public static void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= 26) // Build.VERSION_CODES.Oreo
        {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_DEFAULT_ID, "General notifications", NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = BattleCoreActivity.getActivity().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void postNotification(String title, String text, int delta) {

        // delta is in seconds. For example, 60 schedules one minute ahead and 0 schedules now.
        long time = System.currentTimeMillis() + delta * 1000L;
        // Passing either threshold only logs and sends a metric. The alarm is still scheduled with
        // the current id.
        if (notificationIdSequence > MAX_NOTIFICATION_ID) {
            Log.e(TAG, "Max notification id was reached!");
            StatisticsManager.sendGameErrorMetric(StatisticsManager.MAX_NOTIFICATION_ID_REACHED);
        } else if (notificationIdSequence > MAX_VALID_NOTIFICATION_ID) {
            Log.e(TAG, "Max valid notification id was reached!");
            StatisticsManager.sendGameErrorMetric(StatisticsManager.MAX_VALID_NOTIFICATION_ID_REACHED);
        }

        // Only a time at or before the epoch, from a large negative delta, skips scheduling. In
        // that case the counter is not advanced.
        if (time <= 0) {
            return;
        }

        Context context = CustomApplication.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, BattleCoreActivity.getActivity().getNotificationsReceiverClass());
        intent.putExtra("NOTIFICATION_TITLE", title);
        intent.putExtra("NOTIFICATION_TEXT", text);
        // The id is also sent as an extra, so the receiver can read it directly.
        intent.putExtra("NOTIFICATION_ID", notificationIdSequence);
        intent.setData(Uri.parse(String.valueOf(notificationIdSequence)));

        Log.d(TAG, "set alarm notification: " + (text == null ? "null" : text) + ", id :" + notificationIdSequence);

        // The same id data updates an existing alarm instead of adding a second one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));

        // Advanced only after the alarm is set, so each scheduled alarm gets the next id.
        notificationIdSequence++;
    }
}
