/*
 * Exercises two JniBridge static entry points that act on the running BattleCoreActivity. One is
 * the permission check, which asks for notification permission and tells native code when the
 * check starts and ends. The other copies a picture file into the MediaStore gallery. Each test
 * runs on a set-up activity with an empty NativeGame log.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.cocos2dx.lib.NativeGame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JniBridgeTest {
	private BattleCoreActivity activity;

	@Before
	public void setUp() {
		// The first reset drops entries from earlier tests; the one after startup drops what
		// activity creation told native code, so each test sees only its own calls.
		NativeGame.reset();
		activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
		idle();
		NativeGame.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkPermissionsAsksForTheMissingOnesAndEndsTheCheck() {
		JniBridge.checkPermissions();
		// Idling lets any work the check posted to the main looper run before the permission
		// request is read.
		idle();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
		// At this point the only JniBridge entry is the start of the check; it stays open until
		// the permission result comes back.
		assertEquals("[JniBridge.setCheckingAndroidPermissions(true)]", NativeGame.told("JniBridge.").toString());

		// Feeding a denial back through onRequestPermissionsResult ends the check: a toast is
		// shown and native code is told false.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		idle();
		assertEquals("Without these permissions some features are off.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, NativeGame.told("JniBridge.setCheckingAndroidPermissions(false)").size());

		NativeGame.reset();
		shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		JniBridge.checkPermissions();
		idle();
		// With POST_NOTIFICATIONS granted nothing is missing, so no request is made and native
		// code is told neither true nor false.
		assertEquals(0, NativeGame.told("JniBridge.").size());
	}

	@Test
	public void sendPictureToGalleryAddsThePicture() throws Exception {
		File picture = new File(activity.getCacheDir(), "screenshot.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 4x4 PNG in the cache directory gives a real file whose bytes can be compared with
			// what reaches the gallery.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		// The stream is registered for the uri the first insert is expected to yield, so the bytes
		// the bridge writes there are captured.
		resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), stored);

		JniBridge.sendPictureToGallery(picture.getPath());
		idle();
		ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
		assertEquals("screenshot.png", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
		// The gallery copy must be byte for byte the same as the file.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), stored.toByteArray());

		JniBridge.sendPictureToGallery(new File(activity.getCacheDir(), "missing.png").getPath());
		idle();
		// A file that does not exist adds no insert, so the count stays at the one from the first
		// call.
		assertEquals(1, resolver.getInsertStatements().size());
	}
}
