/*
 * Preloads slider images to disk and drops banners whose images did not reach the disk cache. For
 * each banner, it takes the first portrait and the first landscape image as the optimal ones. It
 * loads these, plus the section's close icon, through ImageLoader with disk caching, then keeps a
 * banner only if one of its optimal images has a cached file. The section is returned if any
 * banner survives. No images, no disk cache or no surviving banners give null.
 */
package com.my.target;

import android.content.Context;

import java.util.ArrayList;

public final class SliderCacheProcessor extends SectionParser {

    private SliderCacheProcessor() {
    }

    public static SliderCacheProcessor create() {
        return new SliderCacheProcessor();
    }

    @Override
    public AdResponse process(AdResponse response, AdConfig adConfig, Context context) {
        // The response is cast without a check, so it must be a SliderSection.
        com.my.target.core.models.sections.SliderSection section = (com.my.target.core.models.sections.SliderSection) response;

        ArrayList<com.my.target.common.models.ImageData> bitmaps = new ArrayList<>();
        for (com.my.target.core.models.banners.FullscreenBannerData data : section.getBanners()) {
            if (data.getPortraitImages().size() > 0) {
                // No size matching is done here: the first image of each list is taken.
                com.my.target.common.models.ImageData bitmap = data.getPortraitImages().get(0);
                bitmaps.add(bitmap);
                data.setOptimalPortraitImage(bitmap);
            }

            if (data.getLandscapeImages().size() > 0) {
                com.my.target.common.models.ImageData bitmap = data.getLandscapeImages().get(0);
                bitmaps.add(bitmap);
                data.setOptimalLandscapeImage(bitmap);
            }
        }

        if (bitmaps.size() > 0) {
            // The close icon joins the batch only when at least one banner image exists.
            if (section.getCloseIcon() != null) {
                bitmaps.add(section.getCloseIcon());
            }

            ImageLoader imageLoader = ImageLoader.forImages(bitmaps);
            imageLoader.setUseDiskCache(true);
            imageLoader.load(context);

            DiskCache imageCache = DiskCache.getInstance();
            // Without a disk cache nothing can be verified, so null is returned even though images
            // were loaded.
            if (imageCache == null) {
                Logger.log("Disk cache is not available");
            } else {
                // Looping over a copy lets removeBanner change the section's list without
                // disturbing the loop.
                for (com.my.target.core.models.banners.FullscreenBannerData data : new ArrayList<>(section.getBanners())) {
                    MediaData mediaData = data.getOptimalPortraitImage();
                    // A banner survives if either optimal image is cached; for example, a missing
                    // portrait file with a cached landscape one keeps it.
                    if (mediaData != null && imageCache.getCachedFile(mediaData.getUrl()) != null) {
                        continue;
                    }
                    mediaData = data.getOptimalLandscapeImage();
                    if (mediaData != null && imageCache.getCachedFile(mediaData.getUrl()) != null) {
                        continue;
                    }
                    // Banners with no optimal images at all are removed as well.
                    section.removeBanner(data);
                }
                if (section.getBannersCount() > 0) {
                    return section;
                }
            }
        }

        return null;
    }
}
