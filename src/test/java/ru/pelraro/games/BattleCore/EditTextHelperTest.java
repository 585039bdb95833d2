/*
 * Tests EditTextHelper's static calls, which place EditText boxes keyed by an integer id in a
 * RelativeLayout overlay above the Cocos2dxGLSurfaceView. The tests idle the main looper after the
 * calls before reading the overlay, which is found as the last child of the GL view's parent.
 * NativeGame.told records the game-side callbacks, checking that content, focus and confirm
 * changes are reported with the box's id. Each test starts from a fresh NativeGame record and a
 * new activity.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.NativeGame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EditTextHelperTest {
	private BattleCoreActivity activity;

	@Before
	public void setUp() {
		NativeGame.reset();
		activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
		// The helper's overlay is static and bound to the first activity's GL view; each test has its own activity.
		ReflectionHelpers.setField(ReflectionHelpers.getStaticField(EditTextHelper.class, "instance"), "layout", null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RelativeLayout overlay() {
		ViewGroup frame = (ViewGroup) Cocos2dxGLSurfaceView.getInstance().getParent();
		// The overlay is taken to be the last child added to the GL view's parent frame.
		return (RelativeLayout) frame.getChildAt(frame.getChildCount() - 1);
	}

	@Test
	public void boxOverTheGlViewTakesTheGamesSettingsAndReportsTypedText() {
		EditTextHelper.addEditText(7, 300, 60, 4);
		EditTextHelper.setEditTextPosition(7, 100, 50, 300);
		EditTextHelper.setEditTextColor(7, 255, 0, 0);
		EditTextHelper.setEditTextFontSize(7, 30);
		EditTextHelper.setEditTextMaxLength(7, 5);
		EditTextHelper.setEditTextContent(7, "abc");
		idle();

		EditText box = (EditText) overlay().getChildAt(0);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) box.getLayoutParams();
		// The margins come from the x and y given to setEditTextPosition.
		assertEquals(100, lp.leftMargin);
		assertEquals(50, lp.topMargin);
		// The red from setEditTextColor's 255, 0, 0 comes back with full alpha.
		assertEquals(0xFFFF0000, box.getCurrentTextColor());
		// getTextSize reports pixels, and here it equals the given font size of 30.
		assertEquals(30f, box.getTextSize(), 0f);
		assertEquals("abc", box.getText().toString());
		// Setting content from the game side is itself reported back to the game, once.
		assertEquals(1, NativeGame.told("EditTextHelper.editTextContentChanged(7, abc)").size());

		box.setText("abcdefgh");
		// Max length 5 cuts the eight typed characters to "abcde", and only the cut text is
		// reported.
		assertEquals("abcde", box.getText().toString());
		assertEquals(1, NativeGame.told("EditTextHelper.editTextContentChanged(7, abcde)").size());
	}

	@Test
	public void focusConfirmAndRemoveReachTheGame() {
		EditTextHelper.addEditText(3, 300, 60, 4);
		EditTextHelper.requestFocusForEditBox(3);
		idle();
		EditText box = (EditText) overlay().getChildAt(0);
		assertTrue(box.hasFocus());
		assertEquals(1, NativeGame.told("EditTextHelper.editTextFocusChanged(3, true)").size());

		// The DONE action both confirms the content and drops focus, each reported once.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(1, NativeGame.told("EditTextHelper.editTextContentConfirmed(3)").size());
		assertEquals(1, NativeGame.told("EditTextHelper.editTextFocusChanged(3, false)").size());

		EditTextHelper.removeEditText(3);
		idle();
		assertEquals(0, overlay().getChildCount());
		// Removing the box leaves the overlay empty and hands focus back to the GL view.
		assertTrue(activity.getGLView().hasFocus());
	}
}
