/*
 * Manages Android EditText views laid over the cocos2d-x GL surface, each keyed by an integer id
 * supplied by the caller. Every public static entry point posts its work to the UI thread with
 * runOnUiThread, and views are created, changed and removed there. The singleton holds the
 * id-to-view map and a RelativeLayout that is created on first use and added to the GL view's
 * FrameLayout parent. Focus changes, text edits and confirm actions are reported through the
 * native methods. The native text callback returns a string that replaces the field's text
 * whenever the two differ. A touch on the layout outside any field hides the keyboard and clears
 * focus.
 */
package ru.pelraro.games.BattleCore;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class EditTextHelper {
	/**
	 * Single shared instance; the static methods reach the map and the layout through it.
	 */
	private static final EditTextHelper  instance = new EditTextHelper();
	/**
	 * Entries are added and removed only inside UI-thread runnables, in addEditText and
	 * removeEditText.
	 */
	private final SparseArray<EditText> editTextsMap = new SparseArray<EditText>();
	/**
	 * Stays null until the first getLayout call creates and attaches the layout.
	 */
	private RelativeLayout layout = null;
	
	public static void addEditText(final int id, final int width, final int height, final int padding) {
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view is attached and mapped before its listeners and options are set.
				// Reusing an id replaces the map entry, but the older view stays in the layout and
				// can no longer be reached by that id.
				EditText editText = new EditText(Cocos2dxActivity.getContext());
				instance.getLayout().addView(editText);
				instance.editTextsMap.put(id, editText);
				instance.setEventListenersForEditText(editText, id);
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				editText.setSingleLine(false);
				editText.setWidth(width);
				editText.setHeight(height);
				editText.setPadding(padding, padding, padding, padding);
				editText.setBackgroundColor(Color.TRANSPARENT);
				// The text size is in raw pixels: two thirds of the height, using integer
				// division. A height of 60 gives 40 px, and a height of 1 gives 0.
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 2 / 3);
				editText.setGravity(Gravity.TOP | Gravity.LEFT);
				// Together with disableActionBarForEditText, this keeps the long-press and
				// selection menus from opening.
				editText.setLongClickable(false);
			}
		});
	}
	
	/**
	 * The parent of the GL surface view must be a FrameLayout, or the cast throws. The field is
	 * assigned before returning, so later getLayout calls reuse this same layout.
	 */
	private RelativeLayout createLayout() {
		layout = new RelativeLayout(Cocos2dxActivity.getContext());
		layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		((FrameLayout)(Cocos2dxGLSurfaceView.getInstance().getParent())).addView(layout);
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch that reaches the layout outside a field closes the keyboard. The touch
				// is consumed only if the input method manager reports that it actually hid the
				// keyboard.
				return hideIMEKeyboard();
			}
		});
		layout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Key events are never consumed here, so they keep their default handling.
				return false;
			}
		});
		return layout;
	}
	@TargetApi(11)
	private void disableActionBarForEditText(EditText editText)
	{
		// A selection callback whose onCreateActionMode returns false stops the contextual action
		// mode from starting, so no cut, copy or paste bar appears.
		if (Build.VERSION.SDK_INT>=11){
			editText.setCustomSelectionActionModeCallback(new ActionMode.Callback(){
				public boolean onCreateActionMode(ActionMode mode, Menu menu){
					return false;
					}
				public void onDestroyActionMode(ActionMode mode){}
				public boolean onActionItemClicked(ActionMode mode, MenuItem item){
					return false;
					}
				public boolean onPrepareActionMode(ActionMode mode, Menu menu){
					return false;
					} 
				} );

		}
	}
	
	private RelativeLayout getLayout() {
		return layout == null ? createLayout() : layout;
	}
	
	/**
	 * Uses the layout's window token, so the layout must already exist. The close handling below
	 * runs even when the hide call returns false.
	 */
	private static boolean hideIMEKeyboard() {
		boolean result = ((InputMethodManager)Cocos2dxActivity.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(instance.layout.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		EditTextHelper.onIMEKeyboardClose();
		return result; 
	}
	
	//if we want to use android back key and turn off the keyboard, then call that method
	public static void onBackKeyPressed()
	{
		// Clears focus and restores the navigation-bar flags, but does not ask the input method
		// manager to hide anything.
		EditTextHelper.onIMEKeyboardClose();
	}
	
	private static void onIMEKeyboardOpen()
	{
	}
	private static void onIMEKeyboardClose()
	{
		// Clearing focus fires each field's focus listener, which reports hasFocus false to the
		// native side.
		int editCount = instance.editTextsMap.size();
		for(int j=0;j<editCount;j++)
		{
			EditText editText = instance.editTextsMap.valueAt(j);
			if(editText.hasFocus())
			{
				editText.clearFocus();
			}
		}
		BattleCoreActivity.setFlagsToHideNavigationBar();
	}

	public static void removeEditText(final int id) {
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The id is expected to be registered. If this field has focus, the keyboard is
				// hidden first, so the native side sees the focus loss before the view is
				// detached.
				EditText editText = instance.editTextsMap.get(id);
				if (editText.hasFocus()) EditTextHelper.hideIMEKeyboard();
				instance.getLayout().removeView(editText);
				instance.editTextsMap.remove(id);
				
				// Returns focus to the GL view, so key input goes back to the game once the field
				// is gone.
				if(BattleCoreActivity.getActivity()!=null&&BattleCoreActivity.getActivity().getGLView()!=null){
					//recover focus in glsurfaceview
					BattleCoreActivity.getActivity().getGLView().requestFocus();
				}
			}
		});
	}
	
	public static void requestFocusForEditBox(final int id)
	{
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EditText editText = instance.editTextsMap.get(id);
				// Here an unknown id is simply ignored, whereas the other setters look the view up
				// without a check.
				if(editText!=null){
					editText.requestFocus();
				}
			}
		});
	}

	public static void setEditTextContent(final int id, final String content) {
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance.editTextsMap.get(id).setText(content);
			}
		});
	}

	public static void setEditTextColor(final int id, final int r, final int g, final int b) {
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Builds an opaque ARGB colour with alpha 255 in the top byte. For example, r=255,
				// g=128, b=0 gives 0xFFFF8000. Each component is expected in the range 0 to 255,
				// because values are not masked and a larger one spills into the next byte.
				instance.editTextsMap.get(id).setTextColor(255 << 24 | r << 16 | g << 8 | b);
			}
		});
	}

	public static void setEditTextFont(final int id, final String font) {
		// The path is built on the caller's thread. For example, font "Title" loads the asset
		// "fonts/Title.ttf".
		final String fullFontName = "fonts/" + font + ".ttf";  
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance.editTextsMap.get(id).setTypeface(Typeface.createFromAsset(Cocos2dxActivity.getContext().getAssets(), fullFontName));
			}
		});
	}

	public static void setEditTextFontSize(final int id, final int fontSize) {
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The size is in pixels, matching the unit used in addEditText.
				instance.editTextsMap.get(id).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			}
		});
	}

	public static void setEditTextPosition(final int id, final int x, final int y, final int width) {
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EditText editText = instance.editTextsMap.get(id);
				// The cast holds because the view was added to a RelativeLayout. The right margin
				// is derived from the layout width: width 1080, x 100 and width 300 give 680.
				// Before the layout has been measured, getWidth is 0 and the margin turns
				// negative.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)editText.getLayoutParams(); 
				layoutParams.leftMargin = x;
				layoutParams.rightMargin = instance.getLayout().getWidth() - x - width;
				layoutParams.topMargin = y;
				editText.setLayoutParams(layoutParams);
			}
		});
	}
	
	public static native void editTextFocusChanged(int id, boolean hasFocus);
	public static native void editTextContentConfirmed(int id);
	/**
	 * Receives the field's full text as UTF-8 bytes and returns the string the field should show.
	 */
	public static native String editTextContentChanged(int id, byte[] convertedContent);
	
	private void setEventListenersForEditText(final EditText editText, final int id) {
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditTextHelper.editTextFocusChanged(id, hasFocus);
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String stringRepresentation = s.toString();
				// If getBytes threw, this empty default would be compared below and would replace
				// the text.
				String convertedSubString = "";
				try {
					convertedSubString = EditTextHelper.editTextContentChanged(id,  stringRepresentation.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					
				}
				// The watcher is detached while the text is replaced, so setText does not call
				// back into it. The cursor is then moved to the end of the new text.
				if (!convertedSubString.equals(stringRepresentation)) {
					editText.removeTextChangedListener(this);
					editText.setText(convertedSubString);
					editText.setSelection(convertedSubString.length());
					editText.addTextChangedListener(this);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft-keyboard actions can arrive with a null event; the code then becomes 0,
				// which matches no key.
				int code = event != null ? event.getKeyCode() : 0;
				// The keyboard is hidden, and focus cleared, before the confirmation is sent, so
				// the native side gets the focus loss first. Returning false leaves the default
				// action handling in place.
				if(code == KeyEvent.KEYCODE_ENTER || (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND))
				{
					 hideIMEKeyboard();
					 EditTextHelper.editTextContentConfirmed(id);
				}
				return false;
			}
		});
		disableActionBarForEditText(editText);
	}
	
	public static void setEditTextMaxLength(final int id, final int maxLength) {
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaces any existing filters with a single character-count limit.
				instance.editTextsMap.get(id).setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
			}
		});
	}
}
