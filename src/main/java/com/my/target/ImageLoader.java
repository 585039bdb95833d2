/*
 * load walks the images in order and, for each one still without a bitmap, takes bytes from the
 * disk cache file when caching is on and a file exists, otherwise downloads them with
 * SectionLoader.fetch and saves them to the cache. It then decodes the bytes. Results are written
 * onto the ImageData objects themselves, so callers see them through the images they passed in.
 * forImages copies the list, so changing the caller's list afterwards does not change which images
 * load.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.my.target.common.models.ImageData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the bitmaps of images in the calling thread, through the disk cache when asked to.
 * An image that cannot be loaded keeps a null bitmap.
 */
public final class ImageLoader {

    private final List<ImageData> images;
    private boolean useDiskCache;

    private ImageLoader(List<ImageData> images) {
        this.images = images;
    }

    public static ImageLoader forImages(List<ImageData> images) {
        return new ImageLoader(new ArrayList<>(images));
    }

    public static ImageLoader forImage(ImageData image) {
        return new ImageLoader(Collections.singletonList(image));
    }

    public void setUseDiskCache(boolean useDiskCache) {
        this.useDiskCache = useDiskCache;
    }

    public void load(Context context) {
        // A null cache here skips both the cache read and the cache save below.
        DiskCache cache = useDiskCache ? DiskCache.getInstance() : null;
        for (ImageData image : images) {
            // Images that already hold a bitmap are skipped, so a repeated load only retries the
            // failures.
            if (image.getBitmap() != null) {
                continue;
            }
            byte[] data = null;
            File file = cache != null ? cache.getCachedFile(image.getUrl()) : null;
            if (file != null) {
                try {
                    // A failed read leaves data null, so the image is downloaded instead.
                    data = Files.readAllBytes(file.toPath());
                } catch (IOException e) {
                    Logger.log("Cannot read cached " + image.getUrl());
                }
            }
            if (data == null) {
                data = SectionLoader.fetch(image.getUrl());
                // Only downloaded bytes are saved, so bytes read from the cache are not written
                // back.
                if (data != null && cache != null) {
                    cache.save(image.getUrl(), data);
                }
            }
            // decodeByteArray gives null for bytes that are not a decodable image, and that case
            // is logged and skipped like a failed download.
            Bitmap bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
            if (bitmap == null) {
                Logger.log("Image not loaded: " + image.getUrl());
                continue;
            }
            image.setBitmap(bitmap);
            // A declared size is kept only when both sides are positive; otherwise the bitmap's
            // own size replaces both, so width 0 with height 50 becomes the bitmap's 120x60.
            if (image.getWidth() <= 0 || image.getHeight() <= 0) {
                image.setWidth(bitmap.getWidth());
                image.setHeight(bitmap.getHeight());
            }
        }
    }
}
