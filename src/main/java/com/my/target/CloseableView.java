/*
 * Wraps a full-screen banner and, when a listener is set, turns a released back key into a close
 * request.
 */
package com.my.target;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Holds a full-screen banner and asks to close it on the back key.
 */
public class CloseableView extends FrameLayout {
    private Listener listener;

    public CloseableView(Context context) {
        super(context);
        // Lets the view take focus in touch mode so that it receives key events.
        setFocusableInTouchMode(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting only on key up fires once per press; without a listener, the back key passes on
        // as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onClose();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public interface Listener {
        void onClose();
    }
}
