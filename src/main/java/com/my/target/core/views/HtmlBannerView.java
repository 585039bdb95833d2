/*
 * Shows an HTML ad in a RelativeLayout that holds a full-size BannerWebView and a close button on
 * the right, hidden until closing is allowed. load gives the section's raw JSON and HTML wrapper
 * to the web view, then either shows the button at once or posts CloseTask after the banner's
 * close delay. JS messages from the web view drive a small ready, started and paused state:
 * onReady sends a fullscreen command, and pause and resume send state commands only once the
 * banner has started. JS onError, onComplete, onNoAd, a missing wrapper or raw data, and load
 * errors all end in onCloseRequested on the listener; clicks, ad starts and stats are passed on
 * too.
 */
package com.my.target.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.my.target.BannerWebView;
import com.my.target.ClickMessage;
import com.my.target.ErrorReporter;
import com.my.target.FullscreenCommand;
import com.my.target.ImageButton;
import com.my.target.JsErrorMessage;
import com.my.target.JsMessage;
import com.my.target.Logger;
import com.my.target.IconFactory;
import com.my.target.StatMessage;
import com.my.target.StateCommand;
import com.my.target.Stats;
import com.my.target.ViewUtils;
import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.HtmlBannerData;
import com.my.target.core.models.sections.BannerSection;

import org.json.JSONException;
import org.json.JSONObject;

public final class HtmlBannerView implements BannerWebView.Listener, BannerView {
    private final ImageButton closeButton;
    private final RelativeLayout container;
    private final BannerWebView webView;
    /**
     * Replaced on every load; scheduleClose removes any pending post of it before posting again,
     * so at most one show of the current task is waiting.
     */
    private CloseTask showCloseTask;
    /**
     * Wall-clock time in ms when the close button becomes visible. Resume uses it to show the
     * button or to repost the task; -1 while no close is scheduled.
     */
    private long closeAt = -1;
    /**
     * Taken from the banner data in load and attached to every JS error report.
     */
    private String adType;
    private final BannerState state = new BannerState();
    /**
     * Package-visible so CloseClickListener can reach it; while it is null, clicks, starts and
     * close requests are dropped.
     */
    Listener listener;

    private HtmlBannerView(Context context) {
        webView = new BannerWebView(context);
        closeButton = new ImageButton(context);
        container = new RelativeLayout(context);

        closeButton.setContentDescription("Close");
        final RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // No vertical rule is added, so RelativeLayout keeps the button at the top, over the web
        // view that was added before it.
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Hidden until load either shows it or schedules CloseTask.
        closeButton.setVisibility(View.GONE);
        closeButton.setLayoutParams(closeLayoutParams);

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        webView.setLayoutParams(layoutParams);
        container.addView(webView);

        // The button is new here, so this guard only keeps it from being added twice.
        if (null == closeButton.getParent()) {
            container.addView(closeButton);
        }

        // 28 dp is converted to pixels for this context; if no icon is made, the button has no
        // bitmap unless load supplies one.
        Bitmap image = IconFactory.createCloseIcon(ViewUtils.from(context).dpToPx(28));
        if (image != null) {
            closeButton.setBitmap(image, false);
        }
    }

    @Override
    public final void resume() {
        // The web page is told to resume only when it has started and is paused; if the command
        // cannot be built, the method returns before the paused flag or the close button are
        // touched.
        if (state.isStarted()) {
            if (state.isPaused()) {
                try {
                    webView.sendCommand(new StateCommand("resume"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                state.setPaused(false);
            } else {
                Logger.log("already started");
            }
        } else {
            Logger.log("not started");
        }

        // Example: with closeAt 10000 and now 7000, the task is posted again with 3000 ms left;
        // with now 12000 the button is shown at once.
        final long now = System.currentTimeMillis();
        if (closeAt != -1) {
            if (now >= closeAt) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                scheduleClose(closeAt - now);
            }
        }
    }

    @Override
    public final void destroy() {
        // The web view is taken out of the container before it is destroyed.
        container.removeView(webView);
        webView.destroy();
    }

    @Override
    public final void pause() {
        // Mirrors resume: pause is sent only once started and not already paused, and the flag
        // changes only after the command is sent.
        if (state.isStarted()) {
            if (!state.isPaused()) {
                try {
                    webView.sendCommand(new StateCommand("pause"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                state.setPaused(true);
            } else {
                Logger.log("already paused");
            }
        } else {
            Logger.log("not started");
        }
    }

    public static HtmlBannerView create(Context context) {
        return new HtmlBannerView(context);
    }

    @Override
    public final View getView() {
        return container;
    }

    @Override
    public final void load(BannerSection section, HtmlBannerData htmlBanner) {
        // A fresh task for this load; scheduleClose and resume use it.
        showCloseTask = new CloseTask();
        JSONObject content = section.getRawData();
        String base = section.getHtmlWrapper();

        // Without raw data or a wrapper, nothing is loaded and closing is requested right away.
        if (content == null) {
            notifyClose();
            return;
        }

        if (base == null) {
            notifyClose();
            return;
        }

        adType = htmlBanner.getAdType();
        // Set before loading, so JS messages and link clicks from this content reach this class.
        webView.setBannerWebViewListener(this);
        webView.loadContent(content, base);

        // The banner's own close icon replaces the default one only when its bitmap is already
        // loaded.
        ImageData closeIcon = htmlBanner.getCloseIcon();
        if (closeIcon != null && closeIcon.getBitmap() != null) {
            Bitmap bitmap = closeIcon.getBitmap();
            closeButton.setBitmap(bitmap, false);
        }

        closeButton.setOnClickListener(new CloseClickListener(this));

        // The delay is in seconds: 2.5 becomes 2500 ms, and the cast drops any fraction of a
        // millisecond.
        if (htmlBanner.getAllowCloseDelay() > 0.f) {
            Logger.log("banner will be allowed to close in " + htmlBanner.getAllowCloseDelay() + " seconds");
            scheduleClose((long) (1000 * htmlBanner.getAllowCloseDelay()));
        } else {
            Logger.log("banner is allowed to close");
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onLinkClick(String url) {
        if (listener != null) {
            listener.onClick(url, container.getContext());
        }
    }

    @Override
    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void onJsMessage(JsMessage message) {
        // Types are matched by their string; cases that cast assume the web view sends the
        // matching message subclass for that type.
        switch (message.getType()) {
            case "onError":
            case "onAdError": {
                JsErrorMessage errorMessage = (JsErrorMessage) message;
                String errorMessageText = "JS error";
                if (errorMessage.getMessage() != null) {
                    errorMessageText = errorMessageText + ": " + errorMessage.getMessage();
                }

                // The report carries the page URL and the ad type stored by load.
                String url = webView.getUrl();
                ErrorReporter errorReporter = ErrorReporter.create("JS error");
                errorReporter.setMessage(errorMessageText);
                errorReporter.setUrl(url);
                errorReporter.setAdType(adType);
                errorReporter.send(webView.getContext());

                // Only onError requests a close; onAdError is reported and nothing more.
                if (message.getType().equals("onError")) {
                    if (state.isReady()) {
                        notifyClose();
                    } else {
                        notifyClose();
                    }
                }
                return;
            }
            // Clearing started and paused makes later pause and resume calls only log.
            case "onComplete":
                state.setStarted(false);
                state.setPaused(false);
                notifyClose();
                break;
            case "onAdClick":
                ClickMessage clickMessage = (ClickMessage) message;
                if (listener != null) {
                    listener.onClick(clickMessage.getUrl(), container.getContext());
                }
                break;
            case "onAdStart":
                if (listener != null) {
                    listener.onAdStart(container.getContext());
                }
                break;
            case "onAdComplete":
                break;
            // The first onReady sends a fullscreen command with the current screen orientation and
            // then marks the banner started; if the command fails, started stays false so a later
            // onReady tries again.
            case "onReady":
                state.setReady();
                if (state.isReady()) {
                    if (state.isStarted()) {
                        Logger.log("already started");
                    } else {
                        int orientation = container.getContext().getResources().getConfiguration().orientation;
                        try {
                            webView.sendCommand(new FullscreenCommand("fullscreen", null, orientation));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        state.setStarted(true);
                    }
                } else {
                    Logger.log("not ready");
                    return;
                }
                break;
            // Closing is requested either way; before the page is ready, all flags are also
            // cleared.
            case "onNoAd":
                if (state.isReady()) {
                    state.setStarted(false);
                    notifyClose();
                } else {
                    state.reset();
                    notifyClose();
                }
                break;
            case "onCloseClick":
            case "onExpand":
            case "onCollapse":
                break;
            // The stat carried by the message is sent using the container's context.
            case "onStat":
                StatMessage statMessage = (StatMessage) message;
                Stats.send(statMessage.getStat(), container.getContext());
                break;
            case "onAdPause":
                break;
            case "onAdResume":
                break;
            case "onAdStop":
                break;
            // These and any unknown types are ignored.
            case "onRequestNewAds":
            case "onSizeChange":
            default:
                return;
        }
    }

    @Override
    public final void onLoadError(String message) {
        notifyClose();
    }

    // Shows the close button once the given delay has passed.
    private void scheduleClose(long closeCountdown) {
        // Removing first keeps one pending post when resume schedules again; closeAt keeps the
        // absolute deadline so resume can work out the time left.
        webView.removeCallbacks(showCloseTask);
        closeAt = System.currentTimeMillis() + closeCountdown;
        webView.postDelayed(showCloseTask, closeCountdown);
    }

    /**
     * Shared by every path that ends the banner; it does nothing without a listener.
     */
    private void notifyClose() {
        if (listener != null) {
            listener.onCloseRequested();
        }
    }

    /**
     * Flags for the web page's life cycle: ready is only ever set, and only reset clears it;
     * started and paused are set by onReady, pause, resume, onComplete and onNoAd.
     */
    private static final class BannerState {
        private boolean paused;
        private boolean ready;
        private boolean started;

        boolean isPaused() {
            return paused;
        }

        boolean isReady() {
            return ready;
        }

        boolean isStarted() {
            return started;
        }

        void reset() {
            ready = false;
            paused = false;
            started = false;
        }

        void setReady() {
            ready = true;
        }

        void setStarted(boolean started) {
            this.started = started;
        }

        void setPaused(boolean paused) {
            this.paused = paused;
        }
    }

    /**
     * Posted through the web view, so it runs on that view's UI thread and only makes the close
     * button visible.
     */
    private final class CloseTask implements Runnable {
        public final void run() {
            Logger.log("banner became just closeable");
            closeButton.setVisibility(View.VISIBLE);
        }
    }
}
