/*
 * Hosts the game on the engine's activity and wires the shell around it. onCreate publishes the
 * instance through the static activity field, registers a tracking module and a social helper with
 * the shared dispatcher, and starts statistics, the notification channel and push setup. Every
 * later lifecycle callback, activity result and state save is broadcast through that dispatcher,
 * so its receivers follow the activity. The other public members serve the native side: immersive
 * flags, the GL view, a loader view, runtime permission requests whose end is reported back on the
 * GL thread, copying a picture into the media store, and string preferences.
 */
package ru.pelraro.games.BattleCore;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import ru.pelraro.games.BattleCore.messages.CoreMessageType;
import ru.pelraro.games.BattleCore.messages.OnActivityResultMessage;
import ru.pelraro.games.BattleCore.messages.SaveInstanceStateMessage;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.games.BattleCore.modules.FBTrackingModule;
import ru.pelraro.games.BattleCore.modules.supersonic.SuperSonicHelper;
import ru.pelraro.games.BattleCore.social.FacebookConnector;
import ru.pelraro.games.BattleCore.social.GooglePlusConnector;
import ru.pelraro.games.BattleCore.social.SocialHelper;
import ru.pelraro.games.BattleCore.social.VkConnector;
import ru.pelraro.mrgservice.MRGService;

/**
 * The game's activity over the engine. It creates the shell's parts, joins them to its lifecycle and offers the
 * members that the native game's entry points use.
 */
public class BattleCoreActivity extends Cocos2dxActivity {
	public static final String TAG = "BattleCore";
	/**
	 * Tags this activity's own permission request so onRequestPermissionsResult ignores results of
	 * requests started elsewhere.
	 */
	private static final int PERMISSIONS_REQUEST_CODE = 1001;
	/**
	 * The live instance for static callers. It is set in onCreate and cleared in onDestroy only if
	 * it still points at that object, so a newer activity created before the old one is destroyed
	 * stays published.
	 */
	private static BattleCoreActivity activity = null;
	// Receivers of the shared dispatcher: one of each per process, replaced when the activity is created again.
	private static FBTrackingModule fbTrackingModule = null;
	private static SocialHelper socialHelper = null;

	private final SuperSonicHelper superSonicHelper = new SuperSonicHelper();
	private final StatisticsManager statisticsManager = new StatisticsManager();
	/**
	 * Localization key of the toast shown when a permission is denied; set by checkPermissions and
	 * read when the result arrives.
	 */
	private String permissionsCanceledKey;

	public static BattleCoreActivity getActivity() {
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published before setFlagsToHideNavigationBar, which reads this static field and does
		// nothing while it is null.
		activity = this;
		setFlagsToHideNavigationBar();
		NotificationHelper.createNotificationChannel();
		statisticsManager.initMRGS(this);

		SharedMessageDispatcher dispatcher = SharedMessageDispatcher.getInstance();
		// Drops the previous activity's receivers first. The fields are static, so without this a
		// recreated activity would leave the old receivers getting every message alongside the new
		// ones.
		dispatcher.removeReceiver(fbTrackingModule);
		dispatcher.removeReceiver(socialHelper);
		fbTrackingModule = new FBTrackingModule();
		dispatcher.addReceiver(fbTrackingModule);
		socialHelper = new SocialHelper(this);
		socialHelper.addConnector(new FacebookConnector(Configuration.FACEBOOK_APP_NAME));
		socialHelper.addConnector(new VkConnector(Configuration.VK_APP_ID));
		socialHelper.addConnector(new GooglePlusConnector(Configuration.GOOGLE_LEADERBOARD_EXP_ID, Configuration.GOOGLE_LEADERBOARD_RATING_ID));
		dispatcher.addReceiver(socialHelper);
		// Called after the helper has all its connectors and is registered, so it sees the saved
		// state with every connector in place.
		socialHelper.onCreate(savedInstanceState);

		// Constructed only for its side effects; no reference is kept.
		new GCMService(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MRGService.instance().onStart(this);
		SharedMessageDispatcher.getInstance().dispatch(CoreMessageType.ON_START);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedMessageDispatcher.getInstance().dispatch(CoreMessageType.ON_RESUME);
		superSonicHelper.onResume();
	}

	@Override
	protected void onPause() {
		// Teardown callbacks notify receivers before super, the mirror of onStart and onResume,
		// which notify after super.
		SharedMessageDispatcher.getInstance().dispatch(CoreMessageType.ON_PAUSE);
		superSonicHelper.onPause();
		statisticsManager.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		SharedMessageDispatcher.getInstance().dispatch(CoreMessageType.ON_STOP);
		// Native code hears of the stop before the statistics service is stopped.
		JniBridge.onApplicationStopped();
		MRGService.instance().onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		SharedMessageDispatcher.getInstance().dispatch(CoreMessageType.ON_DESTROY);
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(new OnActivityResultMessage(requestCode, resultCode, data));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Receivers add to outState before super stores the activity's own state in the same
		// bundle.
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(new SaveInstanceStateMessage(outState));
		super.onSaveInstanceState(outState);
	}

	/** Re-applies the immersive flags, e.g. after the keyboard closes. */
	public static void setFlagsToHideNavigationBar() {
		// Copied to a local so the runnable works on the instance seen at call time, even if the
		// static field changes before it runs.
		final BattleCoreActivity current = activity;
		if (current == null) {
			return;
		}
		current.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Sticky immersive mode: both bars are hidden, layout is measured as if they were
				// absent, and bars the user swipes in hide again on their own.
				current.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		});
	}

	public Cocos2dxGLSurfaceView getGLView() {
		return getGLSurfaceView();
	}

	/** A new spinner each time, since the loading dialog takes it as its content. */
	public View getLoaderView() {
		return new ProgressBar(this);
	}

	/** Static, so alarms and pushes can be scheduled while no activity is alive. */
	public static Class<?> getNotificationsReceiverClass() {
		return NotificationReceiver.class;
	}

	public SuperSonicHelper getSuperSonicHelper() {
		return superSonicHelper;
	}

	/** The runtime permissions that the jobs use and that are not granted yet. */
	public List<String> getPermissions() {
		List<String> missing = new ArrayList<String>();
		// Runtime permissions exist from API 23; below that the list is always empty.
		if (Build.VERSION.SDK_INT < 23) {
			return missing;
		}
		// Only one permission is checked, chosen by API level: notifications from 33, read storage
		// from 29 to 32, write storage from 23 to 28. For example, on API 30 with read storage
		// denied the result is [READ_EXTERNAL_STORAGE].
		String needed = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.POST_NOTIFICATIONS
				: Build.VERSION.SDK_INT >= 29 ? Manifest.permission.READ_EXTERNAL_STORAGE
				: Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (checkSelfPermission(needed) != PackageManager.PERMISSION_GRANTED) {
			missing.add(needed);
		}
		return missing;
	}

	/** Asks for the permissions, explaining first where the system advises it; the request's end reaches the game. */
	public void checkPermissions(List<String> permissions, String descriptionKey, String canceledKey) {
		permissionsCanceledKey = canceledKey;
		// Final array so the dialog's click handler can make the same request later.
		final String[] requested = permissions.toArray(new String[0]);
		boolean explain = false;
		for (String permission : requested) {
			// The rationale is shown if the system advises it for at least one of the permissions.
			explain |= shouldShowRequestPermissionRationale(permission);
		}
		if (!explain) {
			requestPermissions(requested, PERMISSIONS_REQUEST_CODE);
			return;
		}
		// Not cancelable, so OK is the only way out and it always makes the request, whose result
		// then reaches onRequestPermissionsResult.
		new AlertDialog.Builder(this).setMessage(Localization.tr(descriptionKey)).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions(requested, PERMISSIONS_REQUEST_CODE);
					}
				}).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != PERMISSIONS_REQUEST_CODE) {
			return;
		}
		// At most one toast however many are denied; an empty result array, as on a cancelled
		// request, shows none.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, Localization.tr(permissionsCanceledKey), Toast.LENGTH_LONG).show();
				break;
			}
		}
		// Reports the end to native code on the GL thread whatever was granted.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				JniBridge.setCheckingAndroidPermissions(false);
			}
		});
	}

	/** Copies the picture into the shared images collection. */
	public void sendPictureToGallery(String path) {
		File picture = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
		// MIME type guessed from the file name's extension; null when the extension is unknown.
		values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(picture.getName()));
		try (InputStream in = new FileInputStream(picture);
				OutputStream out = getContentResolver().openOutputStream(getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))) {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at end of file.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "sendPictureToGallery: " + e.getMessage());
		}
	}

	public String GetPreference(String key) {
		// getPreferences keeps one file per activity class; a missing key gives null.
		return getPreferences(Context.MODE_PRIVATE).getString(key, null);
	}

	public void SetPreference(String key, String value) {
		// apply writes to disk in the background, while the new value is visible to GetPreference
		// at once.
		getPreferences(Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
