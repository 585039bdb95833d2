/*
 * Draws a text label with an optional rectangular frame, set through setBorder.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * The age mark ("12+") in a thin frame.
 */
public class AgeRestrictionView extends TextView {
    private final Paint borderPaint = new Paint();

    public AgeRestrictionView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(0);
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A width of 0, the value set in the constructor, means no frame is drawn.
        if (borderPaint.getStrokeWidth() > 0) {
            // The stroke is centred on the rectangle's edge, so insetting by half keeps it inside
            // the view; width 4 gives a rectangle from 2 to the view's size minus 2.
            float half = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
