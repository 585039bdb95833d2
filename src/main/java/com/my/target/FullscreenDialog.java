/*
 * Dialog that hosts a transparent, full-window FrameLayout and reports its lifecycle to a
 * DialogListener. onCreate builds the layout and hands it to onDialogCreated before the base
 * onCreate runs. Focus changes and dismissal are forwarded as well. setFullscreen also sets the
 * window's fullscreen flag.
 */
package com.my.target;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FullscreenDialog extends Dialog {

    /**
     * Must be non-null, because dismiss, focus changes and onCreate call it without a check.
     */
    private final DialogListener listener;

    private FullscreenDialog(DialogListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    public static FullscreenDialog create(DialogListener listener, Context context) {
        return new FullscreenDialog(listener, context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener hears of dismissal only after the base dialog has been dismissed.
        listener.onDialogDismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The listener is told of the focus change before the base handling runs.
        listener.onDialogFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout frameLayout = new FrameLayout(getContext());
        setContentView(frameLayout);

        Window window = getWindow();
        if (window != null) {
            // A transparent background and MATCH_PARENT size let the content fill the whole window
            // instead of the usual dialog box.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        listener.onDialogCreated(this, frameLayout);

        super.onCreate(savedInstanceState);
    }

    public void setFullscreen() {
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public interface DialogListener {

        void onDialogCreated(FullscreenDialog dialog, FrameLayout frameLayout);

        void onDialogFocusChanged(boolean hasFocus);

        void onDialogDismiss();
    }
}
