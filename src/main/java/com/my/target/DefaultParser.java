/*
 * Prepares a parsed BannerSection for display by choosing and preloading its media, returning the
 * section on success and null otherwise. process branches on the banner's concrete type. Ad
 * banners gather every present image (video preview, image, icons, card images) into one
 * ImageLoader batch and cache cacheable video. Fullscreen banners pick the portrait and landscape
 * images that best fit the screen through pickBestBanner, and succeed only if a chosen image holds
 * a bitmap after loading. HTML banners only preload the close icon. A section with no banner, or
 * with any other banner type, yields null.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public final class DefaultParser extends SectionParser {

    private DefaultParser() {
    }

    public static DefaultParser create() {
        return new DefaultParser();
    }

    @Override
    @SuppressWarnings("unchecked")
    public AdResponse process(AdResponse response, AdConfig adConfig, Context context) {
        // The response is cast without a check, so anything passed here must be a BannerSection or
        // a ClassCastException is thrown.
        com.my.target.core.models.sections.BannerSection section = (com.my.target.core.models.sections.BannerSection) response;

        com.my.target.core.models.banners.BannerData banner = section.getBanner();
        if (banner != null) {
            // result stays false for unknown banner types and for fullscreen banners with nothing
            // to load, and false leads to a null return.
            boolean result = false;

            if (banner instanceof com.my.target.core.models.banners.AdBannerData) {

                com.my.target.core.models.banners.AdBannerData bannerData = (com.my.target.core.models.banners.AdBannerData) banner;
                // All of this banner's images are gathered first so ImageLoader loads them in one
                // call.
                ArrayList<com.my.target.common.models.ImageData> cachedBitmaps = new ArrayList<>();

                // video banner
                MediaBanner<com.my.target.common.models.VideoData> mainBanner = bannerData.getVideoBanner();
                if (mainBanner != null) {
                    if (mainBanner.getPreview() != null) {
                        cachedBitmaps.add(mainBanner.getPreview());
                    }
                    com.my.target.common.models.VideoData video = mainBanner.getMediaData();
                    if (video != null) {
                        // Only cacheable videos get a cached path. It is whatever MediaLoader
                        // returns.
                        if (video.isCacheable()) {
                            video.setCachedPath(MediaLoader.getInstance().load(video.getUrl(), context));
                        }
                    }
                }

                if (bannerData.getImage() != null) {
                    cachedBitmaps.add(bannerData.getImage());
                }
                if (bannerData.getIcon() != null) {
                    cachedBitmaps.add(bannerData.getIcon());
                }

                if (bannerData.getCloseIcon() != null) {
                    cachedBitmaps.add(bannerData.getCloseIcon());
                }
                if (bannerData.getPlayIcon() != null) {
                    cachedBitmaps.add(bannerData.getPlayIcon());
                }
                if (bannerData.getStoreIcon() != null) {
                    cachedBitmaps.add(bannerData.getStoreIcon());
                }
                List<com.my.target.core.models.banners.CarouselCard> carousels = bannerData.getCards();
                // getCards() is dereferenced directly, so it must return a list, possibly empty;
                // cards whose image is null are skipped.
                if (!carousels.isEmpty()) {
                    com.my.target.common.models.ImageData bitmap;
                    for (com.my.target.core.models.banners.CarouselCard carousel : carousels) {
                        bitmap = carousel.getImage();
                        if (bitmap != null) {
                            cachedBitmaps.add(bitmap);
                        }
                    }
                }

                // An ad banner counts as ready even if no image loads, because load results are
                // not checked in this branch.
                if (cachedBitmaps.size() > 0) {
                    ImageLoader.forImages(cachedBitmaps).load(context);
                }
                result = true;
            } else if (banner instanceof com.my.target.core.models.banners.FullscreenBannerData) {
                com.my.target.core.models.banners.FullscreenBannerData bannerData = (com.my.target.core.models.banners.FullscreenBannerData) banner;
                ArrayList<com.my.target.common.models.ImageData> cachedBitmaps = new ArrayList<>();

                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // Without a WindowManager or display, screenSize stays 0x0, pickBestBanner returns
                // null for both orientations and the banner fails.
                Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;

                Point screenSize = new Point();
                if (display != null) {
                    // getRealSize, available from API 17, includes areas such as system bars,
                    // while getSize on older versions may exclude them.
                    if (Build.VERSION.SDK_INT >= 17) {
                        display.getRealSize(screenSize);
                    } else {
                        display.getSize(screenSize);
                    }
                }
                int screenWidth = screenSize.x;
                int screenHeight = screenSize.y;

                // Portrait picking passes the shorter side as width and the longer side as height,
                // whatever the current orientation. For example, a 1080x1920 screen gives 1080 by
                // 1920 here and 1920 by 1080 for landscape.
                com.my.target.common.models.ImageData image4x3 = pickBestBanner(bannerData.getPortraitImages(), Math.min(screenWidth, screenHeight), Math.max(screenWidth, screenHeight));
                if (image4x3 != null) {
                    cachedBitmaps.add(image4x3);
                    bannerData.setOptimalPortraitImage(image4x3);
                }

                com.my.target.common.models.ImageData image16x9 = pickBestBanner(bannerData.getLandscapeImages(), Math.max(screenWidth, screenHeight), Math.min(screenWidth, screenHeight));
                if (image16x9 != null) {
                    cachedBitmaps.add(image16x9);
                    bannerData.setOptimalLandscapeImage(image16x9);
                }

                // The close icon is loaded only when at least one orientation has a chosen image.
                if (image4x3 != null || image16x9 != null) {
                    com.my.target.common.models.ImageData imageDismiss = bannerData.getCloseIcon();
                    if (imageDismiss != null) {
                        cachedBitmaps.add(imageDismiss);
                    }
                }

                if (cachedBitmaps.size() > 0) {
                    ImageLoader.forImages(cachedBitmaps).load(context);
                    // Success requires that, once load returns, at least one chosen image holds a
                    // bitmap; otherwise a failed download makes the section null.
                    result = image4x3 != null && image4x3.getBitmap() != null ||
                            image16x9 != null && image16x9.getBitmap() != null;
                }
            } else if (banner instanceof com.my.target.core.models.banners.HtmlBannerData) {
                // HTML banners only need the close icon preloaded, and they count as ready whether
                // or not it loads.
                com.my.target.core.models.banners.BannerData bannerData = (com.my.target.core.models.banners.HtmlBannerData) banner;
                if (bannerData.getCloseIcon() != null) {
                    ImageLoader.forImage(bannerData.getCloseIcon()).load(context);
                }
                result = true;
            }

            if (result) {
                return section;
            }
        }

        return null;
    }

    /**
     * Walks the images in list order and keeps the one whose size, scaled to fit the screen with
     * its aspect ratio kept, covers the largest area. The walk stops at the first image that does
     * not beat the current best, so later images are never checked and the result depends on list
     * order.
     */
    private static com.my.target.common.models.ImageData pickBestBanner(List<com.my.target.common.models.ImageData> images, int screenWidth, int screenHeight) {
        float bestSquare = 0, imageSquare, imageW, imageH;
        float screenRatio, imageRatio;

        com.my.target.common.models.ImageData bestImage = null;

        // An empty list or a zero screen side returns null; the zero check also keeps screenRatio
        // from dividing by zero.
        if (images.size() == 0) {
            return bestImage;
        } else if (screenHeight == 0 || screenWidth == 0) {
            Logger.log("[InterstitialAdResultProcessor] display size is zero");
            return bestImage;
        }

        screenRatio = (float) screenWidth / (float) screenHeight;

        for (com.my.target.common.models.ImageData image : images) {
            // Images with a non-positive width or height are skipped without ending the walk.
            if (image.getWidth() <= 0 || image.getHeight() <= 0) {
                continue;
            }

            imageRatio = (float) image.getWidth() / (float) image.getHeight();

            // If the image is relatively wider than the screen, width is the limiting side: it is
            // clamped to the screen width and the height comes from the ratio. Otherwise the
            // height is clamped and the width derived. Images smaller than the screen keep their
            // own size and are never scaled up.
            if (screenRatio < imageRatio) {
                imageW = image.getWidth() > screenWidth ? screenWidth : image.getWidth();
                imageH = imageW / imageRatio;
            } else {
                imageH = image.getHeight() > screenHeight ? screenHeight : image.getHeight();
                imageW = imageH * imageRatio;
            }

            imageSquare = imageW * imageH;

            // On a 1080x1920 screen (ratio 0.5625), a 600x800 image gives area 480000. A following
            // 1200x1600 image clamps to 1080 by 1440, area 1555200, and wins. A following 900x1200
            // image gives 1080000, which ends the walk.
            if (imageSquare > bestSquare) {
                bestSquare = imageSquare;
                bestImage = image;
            } else {
                break;
            }
        }

        return bestImage;
    }
}
