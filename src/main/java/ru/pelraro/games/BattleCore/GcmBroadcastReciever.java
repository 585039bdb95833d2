/*
 * Turns each incoming messaging broadcast into a local notification posted with zero delay. The
 * body is the intent extras in string form, prefixed according to the message type: send error,
 * deleted, or any other type as received.
 */
package ru.pelraro.games.BattleCore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReciever extends BroadcastReceiver {

	private void SendNotification(String msg)
    {
        NotificationHelper.postNotification("blah..blah..blah", msg, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);

        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            SendNotification("Send error: " + intent.getExtras().toString());
        else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            SendNotification("Deleted messages on server: " + intent.getExtras().toString());
        else
            SendNotification("Received: " + intent.getExtras().toString());

        // Reports the broadcast as handled successfully to any ordered-broadcast sender.
        setResultCode(Activity.RESULT_OK);
    }
}
