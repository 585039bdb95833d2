/*
 * The setters only fill a MyComSupportParams object. show then registers a local broadcast
 * receiver on the CALLBACK action and launches MRGSMyComSupportActivity with those params. The
 * receiver tells the page's two callbacks apart by the ERROR extra: when it is present, an alert
 * is built from the stored error texts; when it is absent, the page is treated as closed and the
 * receiver is removed.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * Opens the support page with the texts the game sets, and hears the page's close and error.
 * A failed load is shown to the user with the game's error title, message and button.
 */
public class MRGSMyComSupportDialog {

    private final Activity activity;
    private final MyComSupportParams params = new MyComSupportParams();

    /**
     * The secret goes into the same params object that show passes to the activity.
     */
    public MRGSMyComSupportDialog(Activity activity, String secret) {
        this.activity = activity;
        params.setSecret(secret);
    }

    public void setRequestRationalDialogParams(String header, String text, int theme) {
        params.setRequestRationalDialogHeader(header);
        params.setRequestRationalDialogText(text);
        params.setRequestRationalDialogTheme(theme);
    }

    public void setRequestSettingsDialogParams(String header, String text, String toastMessage, int theme) {
        params.setRequestSettingsDialogHeader(header);
        params.setRequestSettingsDialogText(text);
        params.setRequestSettingsToastMessage(toastMessage);
        params.setRequestSettingsDialogTheme(theme);
    }

    public void setErrorMessage(String errorMessage) {
        params.setErrorMessage(errorMessage);
    }

    public void setErrorTitle(String errorTitle) {
        params.setErrorTitle(errorTitle);
    }

    public void setErrorButton(String errorButton) {
        params.setErrorButton(errorButton);
    }

    public void setFullscreen(boolean fullscreen) {
        params.setFullscreen(fullscreen);
    }

    public void show() {
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Close and error arrive on the same action. Only the presence of the ERROR extra
                // decides the case, so an error broadcast whose value is null still counts as an
                // error.
                String error = intent.getStringExtra(MRGSMyComSupportActivity.ERROR);
                if (intent.hasExtra(MRGSMyComSupportActivity.ERROR)) {
                    MRGSLog.error("MRGSMyComSupportDialog page error: " + error);
                    showError();
                } else {
                    MRGSLog.vp("MRGSMyComSupportDialog closed");
                    // The receiver stays registered through error broadcasts and is removed only
                    // on the close broadcast.
                    broadcasts.unregisterReceiver(this);
                }
            }
        };
        // Registered before the activity is launched, so a broadcast sent as soon as the page
        // starts is not missed.
        broadcasts.registerReceiver(receiver, new IntentFilter(MRGSMyComSupportActivity.CALLBACK));
        MRGSMyComSupportActivity.show(activity, params);
    }

    /**
     * The button has no listener, so pressing it only dismisses the alert; the texts are read from
     * params when the alert is built.
     */
    private void showError() {
        new AlertDialog.Builder(activity)
                .setTitle(params.getErrorTitle())
                .setMessage(params.getErrorMessage())
                .setPositiveButton(params.getErrorButton(), null)
                .show();
    }
}
