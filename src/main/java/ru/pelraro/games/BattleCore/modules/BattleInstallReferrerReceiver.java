/*
 * Creates a fresh MRGSBroadcastReceiver for each broadcast and passes it the same context and
 * intent.
 */
package ru.pelraro.games.BattleCore.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.mrgservice.MRGSBroadcastReceiver;

/**
 * Broadcast receiver that forwards Install Referrer broadcasts to MRGS.
 */
public class BattleInstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception from the forwarding is swallowed, so a failure there never propagates out
		// of onReceive.
		try {
			final MRGSBroadcastReceiver receiver = new MRGSBroadcastReceiver();
			receiver.onReceive(context, intent);
		} catch (Exception e) {
			// Ignore.
		}		
	}

	

}
