/*
 * Runs a video ad inside a dialog fragment. showAds packs the campaign, as JSON, and the payload
 * into the fragment arguments, and the fragment builds this controller from them and forwards its
 * view, player and lifecycle events to it. onViewCreated loads the cached video or fails and
 * closes. onVideoPrepared starts playback and a countdown that enables the close button after the
 * skip time, and onVideoComplete swaps the video for the image banner. Pause and resume keep the
 * playback position and the remaining skip time, and close dismisses the dialog and broadcasts the
 * outcome locally.
 */
package ru.pelraro.mrgservice.advertising.controllers;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingLifeCycle;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingUtils;
import ru.pelraro.mrgservice.advertising.VideoAdsFragment;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * Controller for the video ad dialog. It plays the cached video with a mute toggle, lets the user
 * skip after the skip time, shows the image banner when the video ends, and reports show, click
 * and close.
 */
public class VideoAdsController {

    /* ---------------------------------------------------------------------------------------------
     * Constants
     * ---------------------------------------------------------------------------------------------
     */

    private static final String PAYLOAD_KEY = "payload";
    private static final String CAMPAIGN_KEY = "campaign";

    /* ---------------------------------------------------------------------------------------------
     * Variables
     * ---------------------------------------------------------------------------------------------
     */

    private Optional<String> payload = Optional.empty();
    /**
     * Null when the arguments hold no campaign string or fromMRGSMap yields null; the constructor
     * then closes at once and onViewCreated returns early.
     */
    private MRGSAdvertisingCampaign campaign;
    /**
     * Set only together with campaign, so it stays null whenever campaign is null.
     */
    private MRGSAdvertisingLifeCycle advertisingLifeCycle;
    /**
     * A weak reference does not keep the fragment alive, so every UI step reads get() and skips
     * the UI work when it returns null.
     */
    private final WeakReference<VideoAdsFragment> weakFragment;
    private MediaPlayer player;
    private CountDownTimer closeButtonTimer;
    /**
     * Starts at the full skip time in ms, follows each tick and is zeroed once the button is
     * enabled, so a timer started again after a pause counts only the rest: skip 5 s and paused
     * after 2 s leaves about 3000.
     */
    private long skipMillisLeft;
    /**
     * Saved on pause; 0 means start from the beginning, so onVideoPrepared seeks only when it is
     * positive.
     */
    private int playbackPosition;
    private boolean closeButtonEnabled;
    /**
     * Sent inverted as the skipped extra, and it stops pause and resume from touching the player
     * after the end.
     */
    private boolean videoCompleted;
    private boolean muted;
    /**
     * Wall-clock deadline in ms before which touches are ignored; a 3 s click delay set at 10000
     * gives 13000.
     */
    private long disableClicksUntil;

    /* ---------------------------------------------------------------------------------------------
     * Public API
     * ---------------------------------------------------------------------------------------------
     */

    public static void showAds(Activity activity, MRGSAdvertisingCampaign campaign, String payload) {
        FragmentManager manager = activity.getFragmentManager();
        DialogFragment dialogFragment = new VideoAdsFragment();
        Bundle fragmentBundle = new Bundle();
        // The constructor rebuilds the campaign from this JSON string under CAMPAIGN_KEY.
        fragmentBundle.putString(CAMPAIGN_KEY, campaign.toMRGSMap().asJsonString());
        fragmentBundle.putString(PAYLOAD_KEY, payload);
        dialogFragment.setArguments(fragmentBundle);
        dialogFragment.show(manager, VideoAdsController.class.getSimpleName());
    }

    /**
     * With a campaign it creates the life-cycle reporter, the click deadline and the full skip
     * time; without one it logs and closes as uncompleted.
     */
    public VideoAdsController(VideoAdsFragment fragment, Bundle arguments) {
        this.weakFragment = new WeakReference<>(fragment);
        String campaignString = arguments.getString(CAMPAIGN_KEY);
        this.payload = Optional.ofNullable(arguments.getString(PAYLOAD_KEY));
        this.campaign = campaignString == null ? null : MRGSAdvertisingCampaign.fromMRGSMap(MRGSJson.mapWithString(campaignString));
        if (campaign != null) {
            this.advertisingLifeCycle = new MRGSAdvertisingLifeCycle(campaign.getId(), payload);
            this.disableClicksUntil = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(campaign.getClickInSeconds());
            this.skipMillisLeft = TimeUnit.SECONDS.toMillis(campaign.getSkipSeconds());
        } else {
            MRGSLog.vp("VideoAdsController can not extract campaign");
            // close(true) never sends the show event, which matters here because
            // advertisingLifeCycle is still null.
            this.close(true);
        }
    }

    /* ---------------------------------------------------------------------------------------------
     * Private API
     * ---------------------------------------------------------------------------------------------
     */

    private void close(boolean uncompleted) {
        // The countdown is stopped first so it cannot enable the button after the dialog closes.
        cancelCloseButtonTimer();
        VideoAdsFragment activeFragment = this.weakFragment.get();
        // When the fragment is gone, nothing is dismissed and no broadcast is sent.
        if (activeFragment != null) {
            activeFragment.dismiss();
            // Only a normal close reports the show; close(true) skips it.
            if (!uncompleted) {
                advertisingLifeCycle.sendShowCampaignEvent();
            }
            Intent closeIntent = new Intent("ru.pelraro.mrgs.advertising.callback");
            if (payload.isPresent()) {
                closeIntent.putExtra("ru.pelraro.mrgs.advertising.callback.payload", payload.get());
            }
            // True when the dialog closes before the video has ended.
            closeIntent.putExtra("ru.pelraro.mrgs.advertising.callback.skipped", !videoCompleted);
            closeIntent.putExtra("ru.pelraro.mrgs.advertising.callback.uncompleted", uncompleted);
            if (this.campaign != null) {
                closeIntent.putExtra("campaign_id", this.campaign.getId());
            }
            LocalBroadcastManager.getInstance(activeFragment.getActivity()).sendBroadcast(closeIntent);
        }
    }

    /**
     * Clicks before disableClicksUntil, or after the fragment is gone, are dropped; otherwise the
     * click is reported and the campaign link opened with ACTION_VIEW.
     */
    private void openStoreLink() {
        VideoAdsFragment activeFragment = this.weakFragment.get();
        if (activeFragment != null && System.currentTimeMillis() >= this.disableClicksUntil) {
            this.advertisingLifeCycle.sendAdvertisingClicked(activeFragment.getActivity());
            activeFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getLink())));
        }
    }

    /**
     * Zeroing skipMillisLeft and setting the flag make any later startCloseButtonTimer return at
     * once.
     */
    private void enableCloseButton() {
        closeButtonEnabled = true;
        skipMillisLeft = 0;
        VideoAdsFragment activeFragment = this.weakFragment.get();
        if (activeFragment != null) {
            activeFragment.setCloseButtonBackground();
            activeFragment.showCloseButton();
        }
    }

    private void startCloseButtonTimer() {
        // Keeps a single countdown: returns when the button is already enabled or a timer is
        // running.
        if (closeButtonEnabled || closeButtonTimer != null) {
            return;
        }
        // A zero skip time, or one already used up, enables the button without a timer.
        if (skipMillisLeft <= 0) {
            enableCloseButton();
            return;
        }
        // The full skip time is the progress base, so after a resume the bar continues from where
        // it was instead of restarting.
        final long skipMillis = TimeUnit.SECONDS.toMillis(campaign.getSkipSeconds());
        // Ticks about every 16 ms, close to one per frame at 60 per second.
        closeButtonTimer = new CountDownTimer(skipMillisLeft, 16) {
            @Override
            public void onTick(long millisUntilFinished) {
                skipMillisLeft = millisUntilFinished;
                VideoAdsFragment activeFragment = weakFragment.get();
                if (activeFragment != null) {
                    // Whole seconds rounded up: 2500 ms left gives 2 + 1 = 3.
                    activeFragment.setCloseButtonText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    // Rises from 0 toward 100 over the full skip time: 5000 ms total with 2000
                    // left gives 100 - 40 = 60.
                    activeFragment.setCloseButtonProgress(100 - (int) (100f * millisUntilFinished / skipMillis));
                }
            }

            @Override
            public void onFinish() {
                // Cleared before enabling, so the guard sees no running timer.
                closeButtonTimer = null;
                enableCloseButton();
            }
        }.start();
    }

    /**
     * Does nothing without a timer; clearing the field lets startCloseButtonTimer create a fresh
     * one later.
     */
    private void cancelCloseButtonTimer() {
        if (closeButtonTimer != null) {
            closeButtonTimer.cancel();
            closeButtonTimer = null;
        }
    }

    /**
     * Also runs after preparing, so a mute chosen before the player existed still takes effect.
     */
    private void applyVolume() {
        VideoAdsFragment activeFragment = this.weakFragment.get();
        if (player != null) {
            player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
        if (activeFragment != null) {
            if (muted) {
                activeFragment.showMutedButton();
            } else {
                activeFragment.showUnmutedButton();
            }
        }
    }

    /* ---------------------------------------------------------------------------------------------
     * Actions
     * ---------------------------------------------------------------------------------------------
     */

    public void onViewCreated() {
        VideoAdsFragment activeFragment = this.weakFragment.get();
        if (activeFragment == null || campaign == null) {
            return;
        }
        // The video path is optional; the image path may be null, and then no banner drawable is
        // set.
        Optional<String> videoPath = MRGSAdvertisingUtils.getVideoLocalFilePath(campaign, activeFragment.getActivity().getCacheDir());
        String imagePath = MRGSAdvertisingUtils.getImageLocalFilePath(campaign, activeFragment.getActivity().getCacheDir());
        MRGSLog.vp("VideoAdsController show campaign id: " + campaign.getId() + " video path: " + videoPath.orElse("none"));
        activeFragment.hideCloseButton();
        activeFragment.hideImageBanner();
        if (imagePath != null) {
            activeFragment.showImageAdDrawable(Drawable.createFromPath(imagePath));
        }
        // Without a cached video the campaign is reported failed and the dialog closed as
        // uncompleted, with no show event.
        if (!videoPath.isPresent()) {
            advertisingLifeCycle.sendCampaignFailed("video is not cached");
            close(true);
            return;
        }
        // Stays visible until onVideoPrepared hides it.
        activeFragment.showProgressBar();
        activeFragment.showMuteButton();
        activeFragment.showUnmutedButton();
        activeFragment.showVideoView();
        activeFragment.showVideoAdFromPath(videoPath.get());
    }

    /**
     * Keeps the player for volume, pause and resume, shows the close button with a clean
     * background for the countdown, restores the saved position, then starts playback and the
     * countdown.
     */
    public void onVideoPrepared(MediaPlayer mp) {
        this.player = mp;
        VideoAdsFragment activeFragment = this.weakFragment.get();
        if (activeFragment != null) {
            activeFragment.hideProgressBar();
            activeFragment.setCloseButtonCleanBackground();
            activeFragment.showCloseButton();
        }
        applyVolume();
        if (playbackPosition > 0) {
            mp.seekTo(playbackPosition);
        }
        mp.start();
        startCloseButtonTimer();
    }

    /**
     * Enables the close button at once, whatever skip time was left, after reporting the show and
     * replacing the video with the banner.
     */
    public void onVideoComplete(MediaPlayer mp) {
        videoCompleted = true;
        cancelCloseButtonTimer();
        advertisingLifeCycle.sendShowCampaignEvent();
        VideoAdsFragment activeFragment = this.weakFragment.get();
        if (activeFragment != null) {
            activeFragment.hideVideoView();
            activeFragment.hideMuteButton();
            activeFragment.showImageBanner();
        }
        enableCloseButton();
    }

    public void onMuteButtonClick() {
        // Each tap flips the state; applyVolume updates both the player and the icon.
        muted = !muted;
        applyVolume();
    }

    /**
     * Video touches and banner clicks both pass through openStoreLink, so the same click delay
     * applies.
     */
    public void onVideoTouch() {
        openStoreLink();
    }

    public void onImageClick() {
        openStoreLink();
    }

    /**
     * Before the countdown ends the close button does nothing.
     */
    public void onCloseButtonClick() {
        if (closeButtonEnabled) {
            close(false);
        }
    }

    /**
     * Back is ignored until the close button is enabled.
     */
    public void onBackPressed() {
        onCloseButtonClick();
    }

    /**
     * Stops the countdown while keeping skipMillisLeft, saves the position and pauses; an
     * IllegalStateException from the player is logged, not thrown.
     */
    public void onPause() {
        cancelCloseButtonTimer();
        if (player != null && !videoCompleted) {
            try {
                playbackPosition = player.getCurrentPosition();
                player.pause();
            } catch (IllegalStateException e) {
                MRGSLog.vp("VideoAdsController pause: " + e);
            }
        }
    }

    public void onResume() {
        // Restarts playback and the countdown from skipMillisLeft; after completion it does
        // nothing, since the button is already enabled.
        if (player != null && !videoCompleted) {
            try {
                player.start();
            } catch (IllegalStateException e) {
                MRGSLog.vp("VideoAdsController resume: " + e);
            }
            startCloseButtonTimer();
        }
    }
}
