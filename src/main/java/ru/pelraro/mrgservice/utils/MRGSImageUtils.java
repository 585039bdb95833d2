package ru.pelraro.mrgservice.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import ru.pelraro.mrgservice.utils.optional.Optional;

public class MRGSImageUtils {
    /**
     * The image's size read from its header; an empty Rect when the file is no readable image.
     */
    public static Rect getBitmapSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new Rect(0, 0, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /**
     * Decodes the image, halving it while it is larger than maxWidth x maxHeight, then scales it
     * to fit them keeping its aspect.
     */
    public static Optional<Bitmap> loadScaledBitmapFromFilePath(String filePath, int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return Optional.empty();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= maxWidth && height / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return Optional.empty();
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return Optional.of(bitmap);
    }
}
