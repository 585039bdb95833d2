/*
 * Shows a full-screen dialog holding the activity's loader view and later dismisses it. The static
 * field allows at most one such dialog at a time.
 */
package ru.pelraro.games.BattleCore;

import android.app.Dialog;

public class LoadingPopup {
  
	private static volatile Dialog instance = null;
	
	/**
	 * Unlike dismiss, this creates and shows the dialog directly on the caller's thread. A call
	 * made while a dialog already exists does nothing.
	 */
	public static void createSync() {
		if (instance != null) return;
		instance = new Dialog(BattleCoreActivity.getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		instance.setContentView(BattleCoreActivity.getActivity().getLoaderView());
		instance.show();
	}

	public static void dismiss() {
		BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dismiss with no dialog showing is a no-op. Clearing the field lets the next
				// createSync show a new dialog.
				if (instance == null) return;
				instance.dismiss();
				instance = null;
			}
		});		
	}
}
