package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.cocos2dx.lib.NativeGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GCMServiceTest {
	@Test
	public void registersOnceStoresTheIdAndHandsItToTheGame() {
		NativeGame.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		int before = GoogleCloudMessaging.getRegistrations();
		BattleCoreActivity activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		String id = activity.GetPreference("gcm_registration_id");
		assertNotNull(id);
		assertEquals(before + 1, GoogleCloudMessaging.getRegistrations());
		assertEquals("[GCMService.NativeSendRegistrationID(" + id + ")]", NativeGame.told("GCMService.").toString());

		new GCMService(activity);
		assertEquals(before + 1, GoogleCloudMessaging.getRegistrations());
		assertEquals(2, NativeGame.told("GCMService.NativeSendRegistrationID(" + id + ")").size());
	}
}
