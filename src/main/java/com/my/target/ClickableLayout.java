/*
 * Builds a card with a white vertical content area inside a frame whose own colour shows as a 1 dp
 * border. Touches on the card go to a settings-driven touch listener.
 */
package com.my.target;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A card frame whose content lights up while touched and clicks on release (SettingsTouchListener).
 */
public class ClickableLayout extends FrameLayout {
    final LinearLayout contentView;

    public ClickableLayout(Context context) {
        super(context);
        ViewUtils dimens = ViewUtils.from(context);
        setClickable(true);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(0xFFFFFFFF);
        contentView.setPadding(dimens.dpToPx(8), dimens.dpToPx(8), dimens.dpToPx(8), dimens.dpToPx(8));
        // The outer 1 dp padding leaves a strip of the frame's background around the content, and
        // that strip draws the border.
        setPadding(dimens.dpToPx(1), dimens.dpToPx(1), dimens.dpToPx(1), dimens.dpToPx(1));
        setBackgroundColor(-3355444);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setClickSettings(ClickSettings settings, OnClickListener clickListener) {
        // Replaces any touch listener set before.
        setOnTouchListener(new SettingsTouchListener(this, settings, clickListener));
    }
}
