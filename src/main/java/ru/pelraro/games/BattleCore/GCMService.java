/*
 * Gets a messaging registration id once and passes it to native code. The constructor reads a
 * cached id from the activity's preferences. If there is none, it registers on an AsyncTask,
 * stores the result and then sends it. Otherwise it sends the cached id right away, on the
 * constructor's thread.
 */
package ru.pelraro.games.BattleCore;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMService {
	private static final String PROPERTY_REG_ID = "gcm_registration_id";
	protected final GoogleCloudMessaging mGoogleCloudMessaging;
	protected final BattleCoreActivity mBattleBorder;
	protected String mRegistrationID = null;

    public static native void NativeSendRegistrationID(String registrationID);

	public GCMService(BattleCoreActivity activity) {
		mBattleBorder = activity;
		mRegistrationID = mBattleBorder.GetPreference(PROPERTY_REG_ID);
		mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(activity);
		if (mRegistrationID == null) {
			RegisterBackground();
		} else {
            NativeSendRegistrationID(mRegistrationID);
        }
	}

	private void RegisterBackground() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String msg = "";
				try {
					// This runs off the main thread and writes the shared field there.
					mRegistrationID = mGoogleCloudMessaging.register("11111");
					msg = "Device registered, registration id = " + mRegistrationID;

					// The id is stored before it is sent, so later launches reuse it. On
					// IOException nothing is stored, and the next construction tries again.
					mBattleBorder.SetPreference(PROPERTY_REG_ID, mRegistrationID);

					NativeSendRegistrationID(mRegistrationID);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				Log.d("GCMService", msg);
				return null;
			}
		}.execute();
	}
}
