/*
 * Draws five stars through one RatingDrawable, keeping the star size and gap both here for
 * measuring and in the drawable for drawing. Size and padding setters request a new layout;
 * setRating only redraws.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Five rating stars, drawn by RatingDrawable.
 */
public class StarsRatingView extends View {
    private final RatingDrawable drawable = new RatingDrawable();
    private int starSize;
    private float starsPadding;

    public StarsRatingView(Context context) {
        super(context);
    }

    public void setStarSize(int starSize) {
        this.starSize = starSize;
        drawable.setStarSize(starSize);
        requestLayout();
    }

    public void setStarsPadding(float padding) {
        this.starsPadding = padding;
        drawable.setPadding(padding);
        requestLayout();
    }

    public void setRating(float rating) {
        drawable.setRating(rating);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five stars and four gaps: a size of 20 with padding 4 gives 116 px wide and 20 px tall,
        // which resolveSize then fits to the parent's limits.
        int w = (int) (starSize * 5 + starsPadding * 4);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(starSize, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Without a set star size the stars fill the given box.
        if (starSize <= 0) {
            // The star is the smaller of the height and a fifth of the width left after the four
            // gaps; 120x30 with padding 5 gives min(30, 20) = 20.
            drawable.setStarSize(Math.min(h, (int) ((w - starsPadding * 4) / 5)));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.draw(canvas);
    }
}
