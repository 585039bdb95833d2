/*
 * Checks that LoadingPopup.createSync shows a dialog at once whose content view holds a
 * ProgressBar as its first child, and that dismiss hides it once the main looper has run.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingPopupTest {
	@Test
	public void showsTheLoaderViewAndDismissHidesIt() {
		Robolectric.buildActivity(BattleCoreActivity.class).setup();
		LoadingPopup.createSync();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(android.R.id.content) != null);
		assertTrue(((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);

		LoadingPopup.dismiss();
		// The dialog is checked only after the main looper has run, so dismissal work posted to it
		// is done by then.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
