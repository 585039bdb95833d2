/*
 * Builds paths under cacheDir/mrgsadvertising/<campaign id>/ and fills them. cacheCampaign
 * downloads a campaign's files there, and the getters return a path only once its file exists,
 * except for the playable page path, which is always returned. Each download writes to a ".part"
 * file and renames it when complete, so a file under its final name is a finished one and is not
 * fetched again. The user agent comes from the WebView settings, with the http.agent system
 * property as a fallback.
 */
package ru.pelraro.mrgservice.advertising;

import android.content.Context;
import android.webkit.WebSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * Campaign content in the app's cache folder (one folder per campaign) and the device's user agent.
 */
public class MRGSAdvertisingUtils {
    private static final String CACHE_FOLDER = "mrgsadvertising";

    public static Optional<String> getUserAgent(Context context) {
        try {
            // getDefaultUserAgent can throw on devices without a working WebView, and then the
            // system property is used.
            return Optional.ofNullable(WebSettings.getDefaultUserAgent(context));
        } catch (RuntimeException e) {
            return Optional.ofNullable(System.getProperty("http.agent"));
        }
    }

    /** The cached image of the campaign, or null when it is not cached. */
    public static String getImageLocalFilePath(MRGSAdvertisingCampaign campaign, File cacheDir) {
        return cached(campaign, cacheDir, "image").orElse(null);
    }

    public static Optional<String> getPlayableAdsBackground(MRGSAdvertisingCampaign campaign, File cacheDir) {
        return cached(campaign, cacheDir, "image");
    }

    public static String getPlayableAdsLocalFilePath(MRGSAdvertisingCampaign campaign, File cacheDir) {
        // Unlike the other getters, this path is returned whether or not the page is cached.
        return file(campaign, cacheDir, "index.html").getAbsolutePath();
    }

    public static Optional<String> getVideoLocalFilePath(MRGSAdvertisingCampaign campaign, File cacheDir) {
        return cached(campaign, cacheDir, "video.mp4");
    }

    /**
     * Downloads the campaign's content into the cache folder; false when a part of it that its type
     * shows cannot be had.
     */
    public static boolean cacheCampaign(MRGSAdvertisingCampaign campaign, File cacheDir) {
        // The image is fetched for every type, but its result decides the outcome only for static
        // campaigns; playable and video results depend on their main file alone.
        boolean image = download(campaign.getImage(), file(campaign, cacheDir, "image"));
        if (MRGSAdvertisingCampaign.TYPE_PLAYABLE.equals(campaign.getType())) {
            return download(campaign.getHtml(), file(campaign, cacheDir, "index.html"));
        }
        if (MRGSAdvertisingCampaign.TYPE_VIDEO.equals(campaign.getType())) {
            return download(campaign.getVideo(), file(campaign, cacheDir, "video.mp4"));
        }
        return image;
    }

    private static Optional<String> cached(MRGSAdvertisingCampaign campaign, File cacheDir, String name) {
        File file = file(campaign, cacheDir, name);
        return file.isFile() ? Optional.of(file.getAbsolutePath()) : Optional.<String>empty();
    }

    private static File file(MRGSAdvertisingCampaign campaign, File cacheDir, String name) {
        // Id "42" with name "image" gives cacheDir/mrgsadvertising/42/image.
        return new File(new File(new File(cacheDir, CACHE_FOLDER), campaign.getId()), name);
    }

    private static boolean download(String url, File target) {
        if (url == null) {
            return false;
        }
        // An existing file counts as done and is reused as it is.
        if (target.isFile()) {
            return true;
        }
        // Writing beside the target keeps a half-written download from being taken as cached.
        File partial = new File(target.getPath() + ".part");
        try {
            target.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Only 200 is accepted; any other status, such as 204, fails without writing a
                // file.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    MRGSLog.error("MRGSAdvertising content not loaded: " + url + " " + connection.getResponseCode());
                    return false;
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream; the loop also stops on 0.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                connection.disconnect();
            }
            // The result is the rename's success. If the rename fails, the .part file stays and
            // the next call overwrites it.
            return partial.renameTo(target);
        } catch (IOException e) {
            MRGSLog.error("MRGSAdvertising content not loaded: " + url + " " + e);
            // Removes the partial file, so a failed download leaves nothing under either name.
            partial.delete();
            return false;
        }
    }
}
