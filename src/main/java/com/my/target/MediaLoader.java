package com.my.target;

import android.content.Context;

import java.io.File;

/**
 * Downloads media files (videos) into the disk cache.
 */
public final class MediaLoader {

    private static final MediaLoader INSTANCE = new MediaLoader();

    private MediaLoader() {
    }

    public static MediaLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The path of the cached file, or null when there is no disk cache or the download fails.
     */
    public String load(String url, Context context) {
        DiskCache cache = DiskCache.getInstance();
        if (cache == null || url == null) {
            return null;
        }
        File file = cache.getCachedFile(url);
        if (file == null) {
            byte[] data = SectionLoader.fetch(url);
            file = data != null ? cache.save(url, data) : null;
        }
        return file != null ? file.getAbsolutePath() : null;
    }
}
