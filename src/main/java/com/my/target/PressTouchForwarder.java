/*
 * Touch listener that feeds every event to a GestureLayout's gesture handler. It reports only move
 * events as consumed, so down, up and other actions continue to the view's own handling.
 */
package com.my.target;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class PressTouchForwarder implements View.OnTouchListener {

    final GestureLayout owner;
    final GestureLayout.GestureHandler handler;

    PressTouchForwarder(GestureLayout owner, GestureLayout.GestureHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        handler.handleTouch(event);
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
