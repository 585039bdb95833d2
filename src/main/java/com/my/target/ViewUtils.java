/*
 * Converts dp to pixels using the display density read when a ViewUtils is made, and builds
 * press-state backgrounds for views. The three background setters differ only in corner radius and
 * border. Each builds two GradientDrawables through shape, one for the normal state and one for
 * the pressed state, and combines them with selector.
 */
package com.my.target;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Dimension and view helpers.
 */
public final class ViewUtils {

    /**
     * Read once at construction, so a ViewUtils keeps the density of the context it was made from.
     */
    private final float density;

    private ViewUtils(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static ViewUtils from(Context context) {
        return new ViewUtils(context);
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 2.625 is 7.875, returned as 8.
        return Math.round(dp * density);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /** Tags a view with a fixed name that tests can find it by. */
    public static void setTestId(View view, String id) {
        view.setTag(id);
    }

    /** Plain colour, another colour while pressed. */
    public static void setSelectorBackground(View view, int color, int pressedColor) {
        // A radius and border width of zero give square corners with no stroke.
        view.setBackground(selector(shape(color, 0, 0, 0), shape(pressedColor, 0, 0, 0)));
    }

    public static void setRoundedSelectorBackground(View view, int color, int pressedColor, int radius) {
        view.setBackground(selector(shape(color, 0, 0, radius), shape(pressedColor, 0, 0, radius)));
    }

    public static void setBorderedBackground(View view, int color, int pressedColor, int borderColor, int borderWidth, int radius) {
        view.setBackground(selector(shape(color, borderColor, borderWidth, radius), shape(pressedColor, borderColor, borderWidth, radius)));
    }

    private static GradientDrawable shape(int color, int borderColor, int borderWidth, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        // A width of zero or less leaves out the stroke; the plain and rounded setters rely on
        // this by passing 0.
        if (borderWidth > 0) {
            drawable.setStroke(borderWidth, borderColor);
        }
        return drawable;
    }

    private static StateListDrawable selector(GradientDrawable normal, GradientDrawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry must come first: a StateListDrawable uses the first matching entry,
        // and the empty state set matches every state, so placed first it would hide the pressed
        // colour.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    /**
     * Density-independent pixels to pixels of the context's display.
     */
    public static int scaleDimension(int value, Context context) {
        // Makes a new ViewUtils on each call, reading the density again.
        return from(context).dpToPx(value);
    }
}
