/*
 * Pairs an image's URL, and with the second factory its width and height, with the bitmap once it
 * is loaded.
 */
package com.my.target.common.models;

import android.graphics.Bitmap;

import com.my.target.MediaData;

public final class ImageData extends MediaData {

    /**
     * Volatile so a bitmap set on a loading thread is seen by the UI thread; null until set.
     */
    private volatile Bitmap bitmap;

    private ImageData(String url) {
        super(url);
    }

    public static ImageData fromUrl(String url) {
        return new ImageData(url);
    }

    public static ImageData fromUrl(String url, int width, int height) {
        ImageData imageData = new ImageData(url);
        imageData.setWidth(width);
        imageData.setHeight(height);
        return imageData;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
