/*
 * Draws a five-star rating in a row: orange full stars, then one star filled partway by the
 * fractional rating, then grey empty stars. Each setter for size, padding and rating recomputes
 * the layout fields that draw reads, so the counts follow the latest values. Each star is a
 * ten-point polygon defined on a 1000x1000 grid and scaled to the star size. The partial star is
 * painted grey and then overlaid with a clipped orange copy.
 */
package com.my.target;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class RatingDrawable extends Drawable {

    /**
     * Stays 0 until setStarSize is called, so a fresh drawable draws stars of zero size.
     */
    private int starSize;
    private float padding;

    private float rating;
    private int fullStars, emptyStars;
    private float partialFraction;
    private boolean hasHalfStar;
    /**
     * Horizontal advance per star: star size plus padding, truncated to int.
     */
    private int starStep;
    private int totalWidth;
    private int lastSize;

    public RatingDrawable() {
        updateLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        int left = 0;
        int color;
        int startEmpty = emptyStars;
        for (int j = 0; j < fullStars; ++j) {
            color = 0xFFF7931E;
            drawStar(left, starSize, color, canvas);
            left += starStep;
        }
        if (hasHalfStar) {
            color = 0xffcccccc;
            drawStar(left, starSize, color, canvas);
            drawPartialStar(left, starSize, partialFraction, canvas);
            left += starStep;
        }
        for (int j = 0; j < startEmpty; ++j) {
            color = 0xffcccccc;
            drawStar(left, starSize, color, canvas);
            left += starStep;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void setStarSize(int starSize) {
        this.starSize = starSize;
        updateLayout();
    }

    public void setRating(float rating) {
        // Values outside 0..5 are logged and replaced by 0, which draws five empty stars.
        if (rating > 5 || rating < 0) {
            Logger.log("Rating is out of bounds: " + rating);
            rating = 0;
        }
        this.rating = rating;
        updateLayout();
    }

    public void setPadding(float padding) {
        this.padding = padding;
        updateLayout();
    }

    private static void drawStar(int left, int size, int color, Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Path coordinates use a 0..1000 grid, so size/1000 maps them to pixels; for example, size
        // 40 gives scale 0.04 and places the top tip at left+20.
        Path path = buildStarPath(left, (float) size / 1000f);
        canvas.drawPath(path, paint);
    }

    private static Path buildStarPath(int left, float scale) {
        Path path = new Path();
        // The ten points trace the star outline without crossing itself, so the fill covers the
        // whole star.
        path.setFillType(Path.FillType.EVEN_ODD);

        // Points alternate between outer tips and inner corners, starting at the left tip at y=383
        // and ending at the inner corner before it.
        path.moveTo(left, 383 * scale);
        path.lineTo(345 * scale + left, 329 * scale);
        path.lineTo(500 * scale + left, 0);
        path.lineTo(655 * scale + left, 329 * scale);
        path.lineTo(1000 * scale + left, 383 * scale);
        path.lineTo(750 * scale + left, 637 * scale);
        path.lineTo(810 * scale + left, 1000 * scale);
        path.lineTo(500 * scale + left, 829 * scale);
        path.lineTo(190 * scale + left, 1000 * scale);
        path.lineTo(250 * scale + left, 637 * scale);
        path.close();

        return path;
    }

    private void updateLayout() {
        lastSize = starSize;
        starStep = (int) (lastSize + padding);
        totalWidth = starStep * 5;
        // For rating 3.5: 3 full stars, fraction 0.5, floor(1.5)=1 empty, and diff 0.5 draws a
        // partial star, giving 5 in all. For 3.1: 3 full, floor(1.9)=1 empty, no partial star, and
        // one more empty star below makes 5.
        fullStars = (int) Math.floor(rating);
        partialFraction = (float) (rating - Math.floor(rating));
        emptyStars = (int) Math.floor(5 - rating);

        float diff = rating - fullStars;
        // Fractions below 0.2 show no partial star, and the extra empty star then fills its slot
        // so the row still has five stars.
        if (diff >= 0.2f) {
            hasHalfStar = true;
        } else {
            hasHalfStar = false;
            if (diff > 0) {
                emptyStars++;
            }
        }
    }

    private void drawPartialStar(int left, int size, float fraction, Canvas canvas) {
        float intSize = (float) size;
        // width is the orange part's pixel width; for example, size 40 and fraction 0.5 give 20.
        int width = (int) (intSize * fraction);
        // A star too small to show any of its fraction draws nothing, as a bitmap needs a width.
        if (width < 1) {
            return;
        }
        int color = 0xFFF7931E;
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // The star is drawn at x=0 into an offscreen bitmap only width pixels wide, so everything
        // right of the fraction is cut off.
        Path path = buildStarPath(0, intSize / 1000f);
        Rect rect = new Rect(left, 0, (int) (left + intSize * fraction), size);

        Bitmap result = null;
        try {
            // If allocation fails, the error is logged and the overlay is skipped, leaving the
            // plain grey star.
            result = Bitmap.createBitmap(width, size, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            Logger.log("cannot build icon: OOME");
        }
        if (result == null) {
            return;
        }

        Canvas temp = new Canvas(result);
        temp.drawPath(path, paint);

        // The clipped bitmap is drawn at the star's position over the grey star painted just
        // before it.
        canvas.drawBitmap(result, null, rect, paint);
    }

}
