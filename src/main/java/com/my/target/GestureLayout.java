package com.my.target;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that notes whether the user really tapped the view it tracks, so that only a tap lets
 * that view act (for example open a link).
 */
public class GestureLayout extends FrameLayout {
    boolean gestureHandled;
    private final GestureHandler handler;

    public GestureLayout(Context context) {
        super(context);
        handler = new GestureHandler(context, new FlagSettingCallback(this));
    }

    protected void trackGestures(View view) {
        view.setOnTouchListener(new TouchForwarder(this, handler));
    }

    /**
     * Returns whether a tap came since the last call, and clears the note.
     */
    protected boolean consumeGesture() {
        boolean handled = gestureHandled;
        gestureHandled = false;
        return handled;
    }

    static final class GestureHandler {
        private final GestureDetector detector;

        GestureHandler(Context context, final Callback callback) {
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    callback.onGesture();
                    return false;
                }
            });
        }

        void handleTouch(MotionEvent event) {
            detector.onTouchEvent(event);
        }

        interface Callback {
            void onGesture();
        }
    }
}
