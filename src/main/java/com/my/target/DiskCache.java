/*
 * Keeps downloaded ad files in an ads folder under the app's cache directory, one file per
 * address, named by the address's MD5 hash in hex. open makes or reuses the shared instance. save
 * writes through a temporary file, so getCachedFile never returns a half-written file.
 */
package com.my.target;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files downloaded for ads, kept in the app's cache folder under a hash of their address.
 */
public final class DiskCache {

    private static volatile DiskCache instance;

    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    /**
     * Null until a loader with caching on has opened the cache, or when the folder cannot be made.
     */
    public static DiskCache getInstance() {
        return instance;
    }

    static synchronized DiskCache open(Context context) {
        File dir = new File(context.getCacheDir(), "ads");
        // A new instance is made only when the folder differs from the current one and exists or
        // can be made; otherwise the earlier instance stays, and it may be null.
        if ((instance == null || !instance.dir.equals(dir)) && (dir.isDirectory() || dir.mkdirs())) {
            instance = new DiskCache(dir);
        }
        return instance;
    }

    public File getCachedFile(String url) {
        File file = fileFor(url);
        return file.isFile() ? file : null;
    }

    public File save(String url, byte[] data) {
        File file = fileFor(url);
        File tmp = new File(dir, file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            Logger.log("Cannot cache " + url + ": " + e);
            return null;
        }
        return tmp.renameTo(file) ? file : null;
    }

    private File fileFor(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                // %02x prints a negative byte as its unsigned value, so -1 gives ff and every name
                // is 32 characters long.
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
