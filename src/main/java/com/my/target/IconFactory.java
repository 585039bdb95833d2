/*
 * Each public method builds a square ARGB bitmap through createBackground, which also binds the
 * given Canvas to that bitmap, then draws its marks with the paint from createMarkPaint. A null
 * from createBackground, for a non-positive size or when memory runs out, is returned straight to
 * the caller. Every coordinate is a fraction of size, so the marks scale with the requested pixel
 * size.
 */
package com.my.target;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws the close and sound icons the views use when the banner brings none: white marks on a
 * dark round ground.
 */
public final class IconFactory {

    private IconFactory() {
    }

    public static Bitmap createCloseIcon(int size) {
        Canvas canvas = new Canvas();
        // createBackground points the canvas at the new bitmap, so every later draw on the canvas
        // lands in that bitmap and must come after this call.
        Bitmap bitmap = createBackground(size, canvas);
        if (bitmap == null) {
            return null;
        }
        Paint paint = createMarkPaint(size);
        // The cross is two diagonals between 32% and 68% of the side, so for size 100 they run
        // from (32,32) to (68,68) and from (32,68) to (68,32).
        float a = size * 0.32f;
        float b = size * 0.68f;
        canvas.drawLine(a, a, b, b, paint);
        canvas.drawLine(a, b, b, a, paint);
        return bitmap;
    }

    public static Bitmap createSoundOnIcon(int size) {
        return soundIcon(size, false);
    }

    public static Bitmap createSoundOffIcon(int size) {
        return soundIcon(size, true);
    }

    private static Bitmap soundIcon(int size, boolean muted) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = createBackground(size, canvas);
        if (bitmap == null) {
            return null;
        }
        Paint paint = createMarkPaint(size);
        // The speaker body is filled, and the style goes back to stroke for the cross or wave that
        // follows.
        paint.setStyle(Paint.Style.FILL);
        Path speaker = new Path();
        // The outline is a small box from 25% to 38% of the width, flaring out to a cone edge at
        // 55% that spans 25% to 75% of the height.
        speaker.moveTo(size * 0.25f, size * 0.4f);
        speaker.lineTo(size * 0.38f, size * 0.4f);
        speaker.lineTo(size * 0.55f, size * 0.25f);
        speaker.lineTo(size * 0.55f, size * 0.75f);
        speaker.lineTo(size * 0.38f, size * 0.6f);
        speaker.lineTo(size * 0.25f, size * 0.6f);
        speaker.close();
        canvas.drawPath(speaker, paint);
        paint.setStyle(Paint.Style.STROKE);
        if (muted) {
            canvas.drawLine(size * 0.62f, size * 0.4f, size * 0.78f, size * 0.6f, paint);
            canvas.drawLine(size * 0.62f, size * 0.6f, size * 0.78f, size * 0.4f, paint);
        } else {
            // The wave is the right-hand part of an oval inset from 45% to 75% of the width, swept
            // 120 degrees from -60, so it is centred on the positive x axis.
            canvas.drawArc(size * 0.45f, size * 0.35f, size * 0.75f, size * 0.65f, -60, 120, false, paint);
        }
        return bitmap;
    }

    private static Bitmap createBackground(int size, Canvas canvas) {
        // A zero or negative size gives null here, because Bitmap.createBitmap would otherwise
        // throw.
        if (size <= 0) {
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Logger.log("cannot build icon: OOME");
            return null;
        }
        canvas.setBitmap(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This is a dark grey with alpha 0xC0 out of 0xFF, so whatever is behind the icon partly
        // shows through.
        paint.setColor(0xC0333333);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }

    private static Paint createMarkPaint(int size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is a twelfth of the side but never under 1 px, so size 28 gives about 2.33
        // and size 6 gives 1.
        paint.setStrokeWidth(Math.max(1f, size / 12f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }
}
