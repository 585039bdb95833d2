/*
 * Shows one bitmap and sizes itself from the width its parent gives and the media size passed to
 * setImage. Until a positive width and height are set, it measures like a plain FrameLayout.
 */
package com.my.target.nativeads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A native ad's main image, as wide as its box and as tall as the image's aspect needs.
 */
public class MediaAdView extends FrameLayout {
    private final ImageView imageView;
    private int mediaWidth;
    private int mediaHeight;

    public MediaAdView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImage(Bitmap bitmap, int width, int height) {
        mediaWidth = width;
        mediaHeight = height;
        imageView.setImageBitmap(bitmap);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width has no usable size to scale from, so the incoming height spec is
        // kept as it is.
        if (mediaWidth > 0 && mediaHeight > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Integer division truncates: a 1080-wide box showing 1200x628 media gives
            // 1080*628/1200 = 565 px tall.
            int height = width * mediaHeight / mediaWidth;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
