/*
 * Shows the image of a single advertising campaign in a dialog fragment and reports show, click
 * and close events for it. showAds packs the campaign JSON and payload into the fragment's
 * arguments, and the constructor unpacks them. If the campaign cannot be read, the constructor
 * closes the fragment at once with uncompleted set to true. onViewCreated starts loadData, which
 * finds the campaign image in the cache directory and decodes a screen-sized bitmap on a
 * background thread. The result callback sizes and shows the image, reveals the close button and
 * sends the show event. Image clicks open the campaign link only after the click delay, and close
 * broadcasts a local callback intent.
 */
package ru.pelraro.mrgservice.advertising.controllers;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.advertising.AdvertisingMetrics;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingLifeCycle;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingUtils;
import ru.pelraro.mrgservice.advertising.StaticAdsFragment;
import ru.pelraro.mrgservice.utils.MRGSAction;
import ru.pelraro.mrgservice.utils.MRGSImageUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

public class StaticAdsController {

    /* ---------------------------------------------------------------------------------------------
     * Constants
     * ---------------------------------------------------------------------------------------------
     */

    private static final String PAYLOAD_KEY = "payload";
    private static final String CAMPAIGN_KEY = "campaign";
    private static final int ROUND_CORNER_RADIUS = 10;

    /* ---------------------------------------------------------------------------------------------
     * Variables
     * ---------------------------------------------------------------------------------------------
     */

    private String url;
    /**
     * Starts as empty so that close() can read the payload even when the constructor returns
     * before this field is set.
     */
    private Optional<String> payload = Optional.empty();
    /**
     * Filled in by the background load callback and read only on that callback's path.
     */
    private Optional<BitmapDrawable> imageBanner = Optional.empty();
    private MRGSAdvertisingCampaign campaign;
    private MRGSAdvertisingLifeCycle advertisingLifeCycle;
    private WeakReference<StaticAdsFragment> weakFragment;
    /**
     * Absolute time in milliseconds before which image clicks are ignored. It stays 0 when the
     * campaign could not be parsed.
     */
    private long disableClicksUntil;

    /* ---------------------------------------------------------------------------------------------
     * Public API
     * ---------------------------------------------------------------------------------------------
     */

    public static void showAds(Activity activity, MRGSAdvertisingCampaign campaign, String payload) {
        FragmentManager manager = activity.getFragmentManager();
        DialogFragment dialogFragment = new StaticAdsFragment();
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString(CAMPAIGN_KEY, campaign.toMRGSMap().asJsonString());
        fragmentBundle.putString(PAYLOAD_KEY, payload);
        dialogFragment.setArguments(fragmentBundle);
        dialogFragment.show(manager, StaticAdsController.class.getSimpleName());
    }

    public StaticAdsController(StaticAdsFragment fragment, Bundle arguments) {
        // Must be assigned first, because both early-exit paths call close(), and close() needs
        // the fragment.
        this.weakFragment = new WeakReference<>(fragment);
        String campaignString = arguments.getString(CAMPAIGN_KEY);
        // A missing campaign key is logged and the fragment is closed as uncompleted. campaign
        // then stays null and payload stays empty.
        if (campaignString == null) {
            MRGSLog.vp("StaticAdsController can not extract campaign from intent");
            this.close(true);
            return;
        }

        this.payload = Optional.ofNullable(arguments.getString(PAYLOAD_KEY));
        this.campaign = MRGSAdvertisingCampaign.fromMRGSMap(MRGSJson.mapWithString(campaignString));
        // Handles the case where fromMRGSMap yields null for JSON it cannot read. The lifecycle,
        // click delay and link are set only when parsing succeeds.
        if (campaign != null) {
            this.advertisingLifeCycle = new MRGSAdvertisingLifeCycle(campaign.getId(), payload);
            // For example, a click delay of 2 seconds set at time T gives a click gate of T + 2000
            // ms.
            this.disableClicksUntil = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(campaign.getClickInSeconds());
            this.url = campaign.getLink();
        } else {
            MRGSLog.vp("StaticAdsController can not extract campaign from json");
            this.close(true);
        }
    }

    /* ---------------------------------------------------------------------------------------------
     * Private API
     * ---------------------------------------------------------------------------------------------
     */

    private void close(boolean uncompleted) {
        // The broadcast always carries skipped set to false. The payload and campaign_id extras
        // are added only when they are known.
        StaticAdsFragment activeFragment = this.weakFragment.get();
        if (activeFragment != null) {
            activeFragment.dismiss();
            Intent closeIntent = new Intent("ru.pelraro.mrgs.advertising.callback");
            if (payload.isPresent()) {
                closeIntent.putExtra("ru.pelraro.mrgs.advertising.callback.payload", payload.get());
            }
            closeIntent.putExtra("ru.pelraro.mrgs.advertising.callback.skipped", false);
            closeIntent.putExtra("ru.pelraro.mrgs.advertising.callback.uncompleted", uncompleted);
            if (this.campaign != null) {
                closeIntent.putExtra("campaign_id", this.campaign.getId());
            }
            LocalBroadcastManager.getInstance(activeFragment.getActivity()).sendBroadcast(closeIntent);
        }
    }

    private void openStoreLink() {
        // Opens the link that was stored at construction, after sending the click event through
        // the lifecycle.
        StaticAdsFragment activeFragment = this.weakFragment.get();
        if (activeFragment != null) {
            this.advertisingLifeCycle.sendAdvertisingClicked(activeFragment.getActivity());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activeFragment.startActivity(marketIntent);
        }
    }

    /**
     * Builds the work that runs on the background thread. It returns an empty Optional when the
     * image size cannot be read, when the fragment is gone or detached, or when scaling fails.
     */
    private Callable<Optional<BitmapDrawable>> createLoadingImageTask(final String imagePath) {
        return new Callable<Optional<BitmapDrawable>>() {
            @Override
            public Optional<BitmapDrawable> call() throws InterruptedException {
                StaticAdsFragment activeFragment = weakFragment.get();
                Rect bitmapSize = MRGSImageUtils.getBitmapSize(imagePath);
                // The fragment is read once, when the task starts. An empty rectangle means no
                // usable size could be read from the file.
                if (bitmapSize.isEmpty() || activeFragment == null || activeFragment.isDetached()) {
                    return Optional.empty();
                }
                int maxWidth = MRGSDevice.instance().getScreenWidth();
                int maxHeight = MRGSDevice.instance().getScreenHeight();
                // Passes the image's own size and the screen's width and height as the limits for
                // the scaled bitmap.
                Optional<Bitmap> scaledBitmap = MRGSImageUtils.loadScaledBitmapFromFilePath(imagePath, bitmapSize.width(), bitmapSize.height(), maxWidth, maxHeight);
                if (scaledBitmap.isPresent()) {
                    Thread.sleep(100);
                    return Optional.of(new BitmapDrawable(activeFragment.getActivity().getResources(), scaledBitmap.get()));
                } else {
                    return Optional.empty();
                }
            }
        };
    }

    private void loadData() {
        StaticAdsFragment activeFragment = this.weakFragment.get();
        if (activeFragment != null) {
            File cacheDir = activeFragment.getActivity().getCacheDir();
            // A null path from the utility becomes empty. In that case no image is loaded, no show
            // event is sent, and only the log line below runs.
            Optional<String> imageFilePath = Optional.ofNullable(MRGSAdvertisingUtils.getImageLocalFilePath(campaign, cacheDir));
            if (imageFilePath.isPresent()) {
                this.loadImageBannerFromPath(imageFilePath.get());
            }
            // Logs "none" in place of the path when there is no local image.
            MRGSLog.vp("StaticAdsController show campaign id: " + this.campaign.getId() + " image path: " + imageFilePath.orElse("none"));
        }
    }

    private void loadImageBannerFromPath(final String filePath) {
        // The callback receives the task result wrapped in a second Optional. An empty outer
        // Optional is counted as a content-loading error. An empty inner Optional shows nothing
        // and reports nothing.
        MRGSThreadUtil.invokeInBackground(createLoadingImageTask(filePath), new MRGSAction<Optional<BitmapDrawable>>() {
            @Override
            public void execute(Optional<Optional<BitmapDrawable>> object) {
                if (object.isPresent()) {
                    imageBanner = object.get();
                    StaticAdsFragment activeFragment = weakFragment.get();
                    if (imageBanner.isPresent() && activeFragment != null) {
                        // Sizes the image view from the scaled bitmap's pixel dimensions before
                        // setting the drawable. The close button and the show event follow only
                        // after the image is on screen.
                        activeFragment.positionImageView(imageBanner.get().getBitmap().getWidth(), imageBanner.get().getBitmap().getHeight());
                        activeFragment.showImageAdDrawable(imageBanner.get());
                        activeFragment.showCloseButton();
                        advertisingLifeCycle.sendShowCampaignEvent();
                    }
                } else {
                    AdvertisingMetrics.contentLoadingError(StaticAdsController.this.campaign.getId());
                }
            }
        });
    }

    /* ---------------------------------------------------------------------------------------------
     * Actions
     * ---------------------------------------------------------------------------------------------
     */

    public void onViewCreated() {
        StaticAdsFragment activeFragment = this.weakFragment.get();
        // Does nothing if the fragment has already been collected.
        if (activeFragment != null) {
            this.loadData();
        }
    }

    public void onCloseButtonClick() {
        this.close(false);
    }

    public void onBackPressed() {
        // Back press takes the same path as the close button, which closes with uncompleted set to
        // false.
        this.onCloseButtonClick();
    }

    public void onImageClick() {
        // Applies the same click gate as the slider. Clicks before disableClicksUntil are dropped
        // without feedback.
        if (System.currentTimeMillis() >= this.disableClicksUntil) {
            this.openStoreLink();
        }
    }

    public void onResume() { }

    public void onPause() { }
}
