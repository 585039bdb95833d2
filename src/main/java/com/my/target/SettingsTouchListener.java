/*
 * Touch listener that gives a ClickableLayout's content view pressed feedback and turns a lift
 * into a click. While settings.clickable is set, a down paints the highlight color, a cancel
 * restores white, and an up restores white and then calls the stored click listener. Every event
 * is consumed either way.
 */
package com.my.target;

import android.view.MotionEvent;
import android.view.View;

final class SettingsTouchListener implements View.OnTouchListener {

    final ClickableLayout owner;
    final ClickSettings settings;
    final View.OnClickListener clickListener;

    SettingsTouchListener(ClickableLayout owner, ClickSettings settings, View.OnClickListener clickListener) {
        this.owner = owner;
        this.settings = settings;
        this.clickListener = clickListener;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // touches are consumed without any effect when clicks are disabled
        if (!settings.clickable) {
            return true;
        }

        int action = motionEvent.getAction();
        // Move and other actions change nothing, so the highlight stays until up or cancel.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                owner.contentView.setBackgroundColor(0xFFC5EAF8); // highlighted while touched
                break;
            case MotionEvent.ACTION_CANCEL:
                owner.contentView.setBackgroundColor(0xFFFFFFFF); // white otherwise
                break;
            case MotionEvent.ACTION_UP:
                owner.contentView.setBackgroundColor(0xFFFFFFFF); // white otherwise
                // The click fires on any up event, with no check of where the finger lifted.
                clickListener.onClick(view);
                break;
        }
        return true;
    }
}
