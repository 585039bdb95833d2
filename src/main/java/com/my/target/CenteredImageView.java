/*
 * Wraps one ImageView in a FrameLayout so a bitmap keeps its own size and sits centred in the
 * space the parent gives.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class CenteredImageView extends FrameLayout {

    private final ImageView imageView;

    public CenteredImageView(final Context context) {
        super(context);

        imageView = new ImageView(context);
        final LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centre gravity on a wrap-content child splits any spare room evenly around the bitmap.
        layoutParams.gravity = Gravity.CENTER;

        addView(imageView, layoutParams);
    }

    public final void setImageBitmap(final Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

}
