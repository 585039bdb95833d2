/*
 * Drives a playable ad shown in a WebView inside PlayableAdsFragment. It parses the campaign from
 * the fragment arguments, configures the WebView, loads the ad from a local cached file and, if
 * there is one, a background image, and lets page scripts open the store link. Two CountDownTimers
 * run alongside: one animates the close button and enables it when it finishes, and the other
 * sends the show event after skipSeconds times the campaign send time. The fragment is held weakly
 * and checked before each UI step. Pause cancels both timers, and resume rebuilds them from the
 * seconds saved on each tick.
 */
package ru.pelraro.mrgservice.advertising.controllers;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import ru.pelraro.mrgservice.advertising.PlayableAdsFragment;
import ru.pelraro.mrgservice.utils.MRGSAction;
import ru.pelraro.mrgservice.utils.MRGSImageUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

public class PlayableAdsController {
    /**
     * Argument keys shared by showAds, which writes them, and the constructor, which reads them.
     */
    private static final String CAMPAIGN_KEY = "campaign";
    private static final String PAYLOAD_KEY = "payload";

    /**
     * True only once the close countdown has finished, since each tick sets it back to false.
     * Close clicks and back presses are ignored until then.
     */
    private boolean closeButtonEnabled;
    private CountDownTimer closeButtonTimer;
    private MRGSAdvertisingCampaign campaign;
    private MRGSAdvertisingLifeCycle advertisingLifeCycle;
    private CountDownTimer sendCampaignShowEventTimer;
    /**
     * Whole seconds left on the close countdown, saved on each tick so onResume can rebuild the
     * timer after a pause.
     */
    private int secondsLeft;
    private int skipSeconds;
    /**
     * Seconds until the show event is sent. It starts at skipSeconds times the send time, is
     * updated on each tick and becomes 0 once the event is sent.
     */
    private int sendingShowEventCountdown;
    private Optional<String> payload = Optional.empty();
    private String url;
    /**
     * Held weakly so the controller does not keep a dismissed fragment alive. Each use checks
     * get() for null.
     */
    private WeakReference<PlayableAdsFragment> weakFragment;

    public PlayableAdsController(PlayableAdsFragment playableAdsFragment, Bundle args) {
        // A missing campaign closes at once.
        weakFragment = new WeakReference<>(playableAdsFragment);
        String campaignString = args.getString(CAMPAIGN_KEY);
        if (campaignString == null) {
            MRGSLog.vp("PlayableAdsController can not extract campaign from intent");
            close(true);
            return;
        }

        // args.getString returns null when no payload was given, which becomes an empty Optional.
        payload = Optional.ofNullable(args.getString(PAYLOAD_KEY));
        campaign = MRGSAdvertisingCampaign.fromMRGSMap(MRGSJson.mapWithString(campaignString));
        if (campaign != null) {
            advertisingLifeCycle = new MRGSAdvertisingLifeCycle(campaign.getId(), payload);
            skipSeconds = campaign.getSkipSeconds();
            // The cast truncates to whole seconds: skipSeconds 10 with send time 0.5 gives 5, and
            // 3 with 0.5 gives 1.
            sendingShowEventCountdown = (int) (skipSeconds * campaign.getSendTime());
            url = campaign.getLink();
        } else {
            MRGSLog.vp("PlayableAdsController can not extract campaign from json");
            // A string that does not parse into a campaign also closes. advertisingLifeCycle stays
            // null, so close sends no show event.
            close(true);
        }
    }

    private void cancelCloseButtonTimer() {
        if (closeButtonTimer != null) {
            closeButtonTimer.cancel();
            closeButtonTimer = null;
        }
    }

    private void cancelSendShowEventTimer() {
        if (sendCampaignShowEventTimer != null) {
            sendCampaignShowEventTimer.cancel();
            sendCampaignShowEventTimer = null;
        }
    }

    /**
     * Does nothing if the fragment has already been collected. uncompleted is true for failures
     * (no campaign, page load error) and false for a user close, and the skipped extra is always
     * false. LocalBroadcastManager delivers the intent only to receivers in the same process.
     */
    private void close(boolean uncompleted) {
        PlayableAdsFragment playableAdsFragment = weakFragment.get();
        if (playableAdsFragment != null) {
            playableAdsFragment.dismiss();
            if (advertisingLifeCycle != null) {
                // This also runs when the show-event timer has not finished, so closing early
                // still sends the event.
                advertisingLifeCycle.sendShowCampaignEvent();
            }

            Context context = playableAdsFragment.getActivity();
            Intent callback = new Intent("ru.pelraro.mrgs.advertising.callback");
            if (payload.isPresent()) {
                callback.putExtra("ru.pelraro.mrgs.advertising.callback.payload", payload.get());
            }
            callback.putExtra("ru.pelraro.mrgs.advertising.callback.skipped",  false);
            callback.putExtra("ru.pelraro.mrgs.advertising.callback.uncompleted", uncompleted);
            if (campaign != null) {
                callback.putExtra("campaign_id", campaign.getId());
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(callback);
        }
    }

    /**
     * Builds the timer only when none exists and does not start it; callers start it. It ticks
     * every 16 ms, about 60 times a second, and onFinish enables closing and switches to the close
     * icon.
     */
    private void createCloseButtonTimer(int skipSeconds) {
        if (closeButtonTimer == null) {
            final long skipTimeMillis = TimeUnit.SECONDS.toMillis(skipSeconds);
            closeButtonTimer = new CountDownTimer(skipTimeMillis, 16) {
                @Override
                public void onFinish() {
                    setCloseButtonBackground();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    setCloseButtonCountdown(millisUntilFinished);
                }
            };
        }
    }

    /**
     * Runs off the main thread through invokeInBackground. It returns null when the image size
     * cannot be read, the fragment is gone or detached, or the scaled load yields nothing. The
     * screen width and height are passed as the target size for decoding.
     */
    private Callable<BitmapDrawable> createLoadingImageTask(final String imagePath) {
        return new Callable<BitmapDrawable>() {
            @Override
            public BitmapDrawable call() {
                PlayableAdsFragment playableAdsFragment =  weakFragment.get();
                Rect bitmapSize = MRGSImageUtils.getBitmapSize(imagePath);
                if (bitmapSize.isEmpty() || playableAdsFragment == null || playableAdsFragment.isDetached()) {
                    return null;
                }
                int screenWidth = MRGSDevice.instance().getScreenWidth();
                int screenHeight = MRGSDevice.instance().getScreenHeight();
                Optional<Bitmap> bitmap = MRGSImageUtils.loadScaledBitmapFromFilePath(
                        imagePath,
                        bitmapSize.width(),
                        bitmapSize.height(),
                        screenWidth,
                        screenHeight);

                if (bitmap.isPresent()) {
                    return new BitmapDrawable(playableAdsFragment.getActivity().getResources(), bitmap.get());
                } else {
                    return null;
                }
            }
        };
    }

    /**
     * Unlike the close timer, this one starts as soon as it is built. onTick keeps the remaining
     * whole seconds, so 3400 ms left stores 3 and a resume continues from there. The
     * PlayableAdsController.this prefix is needed because the parameter shadows the field.
     */
    private void createSendShowEventTimer(int sendingShowEventCountdown) {
        long showEventSendingDelay = TimeUnit.SECONDS.toMillis(sendingShowEventCountdown);
        if (sendCampaignShowEventTimer == null) {
            sendCampaignShowEventTimer = new CountDownTimer(showEventSendingDelay, TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onFinish() {
                    PlayableAdsController.this.sendingShowEventCountdown = 0;
                    advertisingLifeCycle.sendShowCampaignEvent();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    PlayableAdsController.this.sendingShowEventCountdown = (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                }
            }.start();
        }
    }

    private void hideBackground() {
        PlayableAdsFragment playableAdsFragment = weakFragment.get();
        if (playableAdsFragment != null) {
            playableAdsFragment.hideImageBackground();
        }
    }

    private void hideCloseButton() {
        PlayableAdsFragment playableAdsFragment = weakFragment.get();
        if (playableAdsFragment != null) {
            playableAdsFragment.hideCloseButton();
        }
    }

    private void hideProgressBar() {
        PlayableAdsFragment playableAdsFragment = weakFragment.get();
        if (playableAdsFragment != null) {
            playableAdsFragment.hideProgressBar();
        }
    }

    private void loadBackground() {
        PlayableAdsFragment playableAdsFragment = weakFragment.get();
        if (playableAdsFragment != null) {
            Activity activity = playableAdsFragment.getActivity();
            File cacheDir = activity.getCacheDir();
            // The background image is optional; when there is none, only the log line runs.
            Optional<String> imagePath = MRGSAdvertisingUtils.getPlayableAdsBackground(campaign, cacheDir);
            if (imagePath.isPresent()) {
                loadImageBannerFromPath(imagePath.get());
            }
            MRGSLog.vp("PlayableAdsController show campaign id: " + campaign.getId() + " image path: " + imagePath.orElse("none"));
        }
    }

    private void loadData() {
        PlayableAdsFragment playableAdsFragment = weakFragment.get();
        if (playableAdsFragment != null) {
            Activity activity = playableAdsFragment.getActivity();
            File cacheDir = activity.getCacheDir();
            // Resolves the cached local copy of the ad inside the app cache directory, then hands
            // that path to the fragment to display.
            String localFilePath = MRGSAdvertisingUtils.getPlayableAdsLocalFilePath(campaign, cacheDir);
            playableAdsFragment.showAdsFromFilePath(localFilePath);
        }
    }

    private void loadImageBannerFromPath(String imagePath) {
        // The result arrives as an Optional. It is shown only if present and if the fragment is
        // still alive at that point, since loading may outlast it.
        MRGSThreadUtil.invokeInBackground(createLoadingImageTask(imagePath), new MRGSAction<BitmapDrawable>() {
            @Override
            public void execute(Optional<BitmapDrawable> bitmapOptional) {
                if (bitmapOptional.isPresent()) {
                    PlayableAdsFragment playableAdsFragment = weakFragment.get();
                    if (bitmapOptional.isPresent() && playableAdsFragment != null) {
                        playableAdsFragment.showImageBackground(bitmapOptional.get());
                    }
                }
            }
        });
    }

    /**
     * Records the click before opening the campaign link with ACTION_VIEW. Does nothing if the
     * fragment is gone.
     */
    private void openStoreLink() {
        PlayableAdsFragment playableAdsFragment = weakFragment.get();
        if (playableAdsFragment != null) {
            advertisingLifeCycle.sendAdvertisingClicked(playableAdsFragment.getActivity());
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            playableAdsFragment.startActivity(browserIntent);
        }
    }

    private void setCloseButtonBackground() {
        closeButtonEnabled = true;
        PlayableAdsFragment playableAdsFragment = weakFragment.get();
        if (playableAdsFragment != null) {
            playableAdsFragment.setCloseButtonBackground();
        }
    }

    private void setCloseButtonCountdown(long millisUntilFinished) {
        final long secs = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
        secondsLeft = (int) secs;

        // Progress is the elapsed share of the full skip time: with skipSeconds 5 and 2500 ms
        // left, 2500/5000 = 0.5, so progress is 100 - 50 = 50. The text shows secs + 1, so 2500 ms
        // left shows 3 and the last second shows 1 rather than 0.
        int progress = 100 - (int) (((float) millisUntilFinished / TimeUnit.SECONDS.toMillis(skipSeconds)) * 100f);
        closeButtonEnabled = false;
        setCloseButtonText(String.valueOf(secs + 1));
        setCloseButtonProgress(progress);
    }

    private void setCloseButtonProgress(int progress) {
        PlayableAdsFragment playableAdsFragment = weakFragment.get();
        if (playableAdsFragment != null) {
            playableAdsFragment.setCloseButtonProgress(progress);
        }
    }

    private void setCloseButtonText(String text) {
        PlayableAdsFragment playableAdsFragment = weakFragment.get();
        if (playableAdsFragment != null) {
            playableAdsFragment.setCloseButtonText(text);
        }
    }

    /**
     * Static entry point that stores the campaign as a JSON string in the arguments and shows a
     * new fragment, tagged with this class's simple name. A null payload is allowed.
     */
    public static void showAds(Activity activity, MRGSAdvertisingCampaign campaign, String payload) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        DialogFragment playableAdsFragment = new PlayableAdsFragment();

        Bundle args = new Bundle();
        args.putString(CAMPAIGN_KEY, campaign.toMRGSMap().asJsonString());
        args.putString(PAYLOAD_KEY, payload);

        playableAdsFragment.setArguments(args);
        playableAdsFragment.show(fragmentManager, PlayableAdsController.class.getSimpleName());
    }

    private void showCloseButton() {
        PlayableAdsFragment playableAdsFragment = weakFragment.get();
        if (playableAdsFragment != null) {
            playableAdsFragment.showCloseButton();
        }
    }

    private void showProgressBar() {
        PlayableAdsFragment playableAdsFragment = weakFragment.get();
        if (playableAdsFragment != null) {
            playableAdsFragment.showProgressBar();
        }
    }

    /**
     * Logs page console output with its level, then returns the default result.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            MRGSLog.vp("PlayableAdsController WebView Console: " +
                    String.format("%s - %s", message.messageLevel(), message.message()));
            return super.onConsoleMessage(message);
        }
    }

    private class JavaScriptInterface {
        @JavascriptInterface
        public void openStoreUrl() {
            MRGSLog.d("JavaScriptInterface openStoreUrl");
            openStoreLink();
        }

        @JavascriptInterface
        public void onCTAClick() {
            MRGSLog.d("JavaScriptInterface onCTAClick");
            openStoreLink();
        }
    }

    private class PlayableAdsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The page has loaded: the spinner and placeholder background give way to the close
            // button.
            hideProgressBar();
            hideBackground();
            showCloseButton();
            // Both timers are already running after the first onResume, and calling start() again
            // restarts them from their full length. The close countdown therefore counts from page
            // load. While paused they are null, and onResume starts them again.
            if (closeButtonTimer != null) {
                closeButtonTimer.start();
            }
            if (sendCampaignShowEventTimer != null) {
                sendCampaignShowEventTimer.start();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error reported here records a metric and closes with uncompleted set to true.
            AdvertisingMetrics.contentLoadingError(campaign.getId());
            close(true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Back is handled exactly like a close click, so it is also blocked during the countdown.
     */
    public void onBackPressed() {
        onCloseButtonClick();
    }

    public void onCloseButtonClick() {
        if (closeButtonEnabled) {
            close(false);
        }
    }

    public void onPause() {
        // Cancels and nulls both timers. secondsLeft and sendingShowEventCountdown keep their last
        // ticked values for onResume.
        cancelCloseButtonTimer();
        cancelSendShowEventTimer();
    }

    public void onResume() {
        // Without a parsed campaign there are no timers to run; the constructor has already
        // closed.
        if (campaign == null) {
            return;
        }
        // Timers are rebuilt only after onPause has cleared them. Resuming uses whole seconds:
        // paused with 2700 ms left, the close timer restarts from 2000 ms.
        if (closeButtonTimer == null) {
            createCloseButtonTimer(secondsLeft);
            closeButtonTimer.start();
        }

        if (sendCampaignShowEventTimer == null) {
            createSendShowEventTimer(sendingShowEventCountdown);
            sendCampaignShowEventTimer.start();
        }
    }

    public void onViewCreated() {
        PlayableAdsFragment playableAdsFragment = weakFragment.get();
        if (playableAdsFragment != null && campaign != null) {
            // The page gets JavaScript and DOM storage. The same interface type is bound as both
            // FbPlayableAd and mraid, so scripts calling either name reach openStoreLink.
            final WebView webView = playableAdsFragment.getWebView();
            webView.setBackgroundColor(Color.BLACK);
            webView.setWebChromeClient(new ChromeClient());
            webView.addJavascriptInterface(new JavaScriptInterface(), "FbPlayableAd");
            webView.addJavascriptInterface(new JavaScriptInterface(), "mraid");
            webView.setWebChromeClient(new ChromeClient());
            webView.setWebViewClient(new PlayableAdsWebViewClient());

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            // Resets the close countdown to the full skip time. The close timer is only built here
            // and started in onPageFinished, while the show-event timer starts at once.
            secondsLeft = skipSeconds;
            createCloseButtonTimer(secondsLeft);
            createSendShowEventTimer(sendingShowEventCountdown);

            loadBackground();
            showProgressBar();
            loadData();
            // The close button stays hidden until onPageFinished shows it.
            hideCloseButton();
        }
    }
}
