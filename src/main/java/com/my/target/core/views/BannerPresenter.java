/*
 * Drives one HTML banner through a full-screen dialog. show only creates the dialog; once the
 * dialog reports that it was created, the presenter builds a closeable container with an
 * HtmlBannerView inside and loads the section and banner. Focus changes pause and resume the view,
 * close clicks and close requests dismiss the dialog, and dismissal destroys the view and tells
 * the listener. Clicks send the click trackers, open the link and notify the listener; ad start
 * sends the playbackStarted trackers.
 */
package com.my.target.core.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.my.target.CloseableView;
import com.my.target.FullscreenDialog;
import com.my.target.Logger;
import com.my.target.Stats;
import com.my.target.core.models.banners.HtmlBannerData;
import com.my.target.core.models.sections.BannerSection;

/**
 * Shows an HTML banner full screen in a dialog: loads it, forwards pause and resume, sends its
 * show and click trackers, opens clicked links and closes it on request.
 */
public final class BannerPresenter implements BannerView.Listener, FullscreenDialog.DialogListener {
    private final BannerSection section;
    private final HtmlBannerData banner;
    private Listener listener;
    private BannerView bannerView;
    private FullscreenDialog dialog;

    private BannerPresenter(BannerSection section, HtmlBannerData banner) {
        this.section = section;
        this.banner = banner;
    }

    public static BannerPresenter create(BannerSection section, HtmlBannerData banner) {
        return new BannerPresenter(section, banner);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The dialog is not kept here; it arrives through onDialogCreated, so handleClose does nothing
     * until that callback has run.
     */
    public void show(Context context) {
        FullscreenDialog.create(this, context).show();
    }

    void handleClose() {
        // This guard makes a close before the dialog exists, or after it is hidden, do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDialogCreated(FullscreenDialog dialog, FrameLayout frameLayout) {
        this.dialog = dialog;
        Context context = frameLayout.getContext();
        CloseableView closeableView = new CloseableView(context);
        closeableView.setListener(new BannerCloseListener(this));
        bannerView = HtmlBannerView.create(context);
        bannerView.setListener(this);
        closeableView.addView(bannerView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.addView(closeableView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Loading starts only after the view is attached. The listener hears onDisplay as soon as
        // load returns, not when content finishes loading.
        bannerView.load(section, banner);
        if (listener != null) {
            listener.onDisplay();
        }
    }

    @Override
    public void onDialogFocusChanged(boolean hasFocus) {
        // Focus events can arrive before creation or after dismissal, when there is no view to
        // pause or resume.
        if (bannerView == null) {
            return;
        }
        if (hasFocus) {
            bannerView.resume();
        } else {
            bannerView.pause();
        }
    }

    @Override
    public void onDialogDismiss() {
        if (bannerView != null) {
            bannerView.destroy();
            // Clearing the field turns later focus changes into no-ops and keeps a second dismiss
            // from destroying the view twice.
            bannerView = null;
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onCloseClick() {
        handleClose();
    }

    @Override
    public void onCloseRequested() {
        handleClose();
    }

    @Override
    public void onClick(String url, Context context) {
        // Click trackers are sent on every click, even when the url is null or no activity can
        // open it; the new-task flag lets a non-activity context start the viewer.
        Stats.send(banner.getStatHolder().getTrackers("click"), context);
        if (url != null) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                Logger.log("no activity for " + url);
            }
        }
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void onAdStart(Context context) {
        Stats.send(banner.getStatHolder().getTrackers("playbackStarted"), context);
    }

    public interface Listener {
        void onDisplay();

        void onClick();

        void onDismiss();
    }
}
