package com.my.target.ads;

import android.content.Context;

import com.my.target.common.MyTargetActivity;
import com.my.target.core.models.sections.SliderSection;
import com.my.target.interstitialslider.InterstitialSliderAdEngine;

/**
 * The interstitial slider ad: shows a loaded slider section in a dialog or in MyTargetActivity
 * and reports display, click and dismiss to its listener.
 */
public final class InterstitialSliderAd {
    private final Context context;
    private InterstitialSliderAdListener listener;
    private boolean hideStatusBarInDialog;
    private InterstitialSliderAdEngine engine;

    public InterstitialSliderAd(Context context) {
        this.context = context;
    }

    public void setListener(InterstitialSliderAdListener listener) {
        this.listener = listener;
    }

    public InterstitialSliderAdListener getListener() {
        return listener;
    }

    public void setHideStatusBarInDialog(boolean hide) {
        hideStatusBarInDialog = hide;
    }

    /** Whether the dialog goes full screen over the status bar. */
    public boolean isHideStatusBarInDialog() {
        return hideStatusBarInDialog;
    }

    /** Takes the loaded slider. */
    public void setSection(SliderSection section) {
        engine = InterstitialSliderAdEngine.create(this, section);
    }

    public boolean isReady() {
        return engine != null;
    }

    public void show() {
        if (engine != null) {
            engine.showDialog(context);
        }
    }

    /** Closes the shown slider (MRGSAdvertising.closeFullscreen). */
    public void dismiss() {
        if (engine != null) {
            engine.dismiss();
        }
    }

    public void showActivity() {
        if (engine != null) {
            MyTargetActivity.start(engine, context);
        }
    }

    public interface InterstitialSliderAdListener {
        void onDisplay(InterstitialSliderAd ad);

        void onClick(InterstitialSliderAd ad);

        void onDismiss(InterstitialSliderAd ad);
    }
}
