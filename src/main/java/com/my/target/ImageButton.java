/*
 * Sizes itself from the bitmap given to setBitmap, optionally scaled by display density, and draws
 * that bitmap stretched into the padded content box. A change of pressed state reaches
 * drawableStateChanged, which invalidates the view so that onDraw repaints at reduced alpha while
 * pressed.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * A clickable bitmap (close and sound buttons), darkened while pressed.
 */
public class ImageButton extends View {
    /**
     * Bitmap filtering smooths the stretch when the bitmap's size differs from dst.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused on every draw, so onDraw allocates nothing.
     */
    private final Rect dst = new Rect();
    private final float density;
    private Bitmap bitmap;
    private boolean densityScaled;

    public ImageButton(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    /**
     * A bitmap from the banner has its own pixel size and is scaled by the screen density; a
     * generated icon is already made at its pixel size.
     */
    public void setBitmap(Bitmap bitmap, boolean densityScaled) {
        this.bitmap = bitmap;
        this.densityScaled = densityScaled;
        requestLayout();
        invalidate();
    }

    private int side(int pixels) {
        // For example, a 20 px bitmap at density 2.0 measures 40 px, while a generated icon keeps
        // its 20.
        return densityScaled ? Math.round(pixels * density) : pixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = bitmap == null ? 0 : side(bitmap.getWidth());
        int h = bitmap == null ? 0 : side(bitmap.getHeight());
        // resolveSize lets an exact or at-most spec from the parent override or cap the wanted
        // size, including padding on both sides.
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        dst.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // While pressed, 128 of 255 draws the bitmap at about half opacity.
        paint.setAlpha(isPressed() ? 128 : 255);
        canvas.drawBitmap(bitmap, null, dst, paint);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
