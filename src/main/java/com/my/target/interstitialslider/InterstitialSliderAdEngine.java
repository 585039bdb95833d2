/*
 * Shows a slider of fullscreen banner cards inside either a FullscreenDialog or a
 * MyTargetActivity, and serves as the callback target for both hosts. When a host is created, the
 * slider view is built in the host's container, given the section, and the ad listener is told the
 * ad is displayed. When the host goes away, card image bitmaps are cleared, view references are
 * dropped and the listener gets onDismiss. The showing flag blocks a second showDialog until
 * dismiss or one of the host teardown callbacks clears it. Card clicks and first impressions come
 * back through an inner listener that needs the live view for a context.
 */
package com.my.target.interstitialslider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.my.target.common.models.ImageData;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.my.target.FullscreenDialog;
import com.my.target.core.models.banners.FullscreenBannerData;
import com.my.target.core.models.sections.SliderSection;
import com.my.target.ads.InterstitialSliderAd;
import com.my.target.common.MyTargetActivity;
import com.my.target.ClickHandler;
import com.my.target.Logger;
import com.my.target.Stats;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class InterstitialSliderAdEngine implements FullscreenDialog.DialogListener, MyTargetActivity.ActivityEngine {
  private final InterstitialSliderAd ad;
  private final SliderSection section;

  // cards whose playback start has already been tracked
  private final ArrayList<Object> trackedCards;

  /**
   * Weak references keep the engine from holding the host or view alive, so every get() here may
   * return null and is checked.
   */
  private WeakReference<SliderView> viewRef;
  private WeakReference<FullscreenDialog> dialogRef;
  private WeakReference<MyTargetActivity> activityRef;

  // set while an ad is being shown
  private boolean showing;

  private InterstitialSliderAdEngine(InterstitialSliderAd ad,
      SliderSection sliderData) {
    this.ad = ad;
    this.section = sliderData;

    this.trackedCards = new ArrayList<>();
  }

  // releases the bitmaps of all card images
  private void releaseBitmaps() {
    for (FullscreenBannerData sliderCard : section.getBanners()) {
      for (ImageData image : sliderCard.getPortraitImages()) {
        image.setBitmap(null);
      }

      for (ImageData image : sliderCard.getLandscapeImages()) {
        image.setBitmap(null);
      }
    }
  }

  @Override
  public void onDialogDismiss() {
    // Clearing the flag here is what lets showDialog open the ad again after a dialog closes.
    showing = false;

    releaseBitmaps();

    viewRef = null;
    dialogRef = null;

    InterstitialSliderAd.InterstitialSliderAdListener listener = ad.getListener();
    if (listener != null) {
      listener.onDismiss(ad);
    }
  }

  public void dismiss() {
    showing = false;

    // A live activity takes precedence and is finished. The dialog is dismissed only when no
    // activity is referenced and the dialog is still showing. The flag is cleared even when
    // neither host exists.
    Activity activity = activityRef == null ? null : activityRef.get();
    if (activity != null) {
      activity.finish();
    } else {
      FullscreenDialog dialog = dialogRef == null ? null : dialogRef.get();
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    }
  }

  @Override
  public void onActivityDestroy() {
    showing = false;

    releaseBitmaps();

    viewRef = null;
    activityRef = null;

    InterstitialSliderAd.InterstitialSliderAdListener listener = ad.getListener();
    if (listener != null) {
      listener.onDismiss(ad);
    }
  }

  public static InterstitialSliderAdEngine create(InterstitialSliderAd ad,
      SliderSection sliderData) {
    return new InterstitialSliderAdEngine(ad, sliderData);
  }

  public void showDialog(Context context) {
    // The flag is set before the dialog check, so if an earlier dialog is still showing it stays
    // true and no new dialog is created.
    if (showing) {
      Logger.log("Unable to open Interstitial Ad twice, please dismiss currently showing ad first");
      return;
    }

    showing = true;

    FullscreenDialog dialog = dialogRef == null ? null : dialogRef.get();
    if (dialog != null && dialog.isShowing()) {
      Logger.debug("InterstitialSliderAdEngine.showDialog: dialog already showing");
      return;
    }

    FullscreenDialog.create(this, context).show();
  }

  @Override
  public boolean onActivityBackPressed() {
    return true;
  }

  @Override
  public void onActivityResume() {
  }

  @Override
  public void onActivityStart() {
  }

  @Override
  public void onActivityStop() {
  }

  @Override
  public boolean onActivityOptionsItemSelected(MenuItem item) {
    return false;
  }

  @Override
  public void onActivityPause() {
  }

  @Override
  public void onDialogCreated(FullscreenDialog dialog, FrameLayout container) {
    dialogRef = new WeakReference<>(dialog);

    // Hiding the status bar is optional for the dialog host, while the activity host always gets
    // FLAG_FULLSCREEN.
    if (ad.isHideStatusBarInDialog()) {
      dialog.setFullscreen();
    }

    createSliderView(container);

    InterstitialSliderAd.InterstitialSliderAdListener listener = ad.getListener();
    if (listener != null) {
      listener.onDisplay(ad);
    }
  }

  @Override
  public void onActivityCreate(MyTargetActivity activity, Intent intent, FrameLayout container) {
    activityRef = new WeakReference<>(activity);
    // Theme and window flags are applied before the slider view is added to the container.
    activity.setTheme(android.R.style.Theme_NoTitleBar);
    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    createSliderView(container);

    InterstitialSliderAd.InterstitialSliderAdListener listener = ad.getListener();
    if (listener != null) {
      listener.onDisplay(ad);
    }
  }

  @Override
  public void onDialogFocusChanged(boolean hasFocus) {
  }

  // creates the slider view and adds it to the container
  private void createSliderView(FrameLayout container) {
    // The view takes the host container's context, which click handling and stats later read back
    // through viewRef.
    SliderView view = SliderView.create(container.getContext());
    viewRef = new WeakReference<>(view);

    view.setListener(new SliderViewListener());
    view.setSection(section);

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);

    container.addView(view.getView(), params);
  }

  private final class SliderViewListener implements SliderView.Listener {
    private SliderViewListener() {
    }

    @Override
    public void onCloseClick() {
      dismiss();
    }

    @Override
    public void onCardClick(FullscreenBannerData sliderCard) {
      // If the view reference was cleared by a teardown callback or collected, the click is
      // dropped entirely: no click handling and no onClick.
      SliderView view = viewRef != null ? viewRef.get() : null;
      if (view == null) {
        return;
      }

      Context context = view.getView().getContext();

      ClickHandler.getInstance().handleClick(sliderCard, context);

      InterstitialSliderAd.InterstitialSliderAdListener listener = ad.getListener();
      if (listener != null) {
        listener.onClick(ad);
      }
    }

    @Override
    public void onCardShown(FullscreenBannerData sliderCard) {
      SliderView view = viewRef != null ? viewRef.get() : null;
      if (view == null) {
        return;
      }

      Context context = view.getView().getContext();

      // Membership uses equals, so tracking fires only on the first time each card is shown.
      if (!trackedCards.contains(sliderCard)) {
        trackedCards.add(sliderCard);
        Stats.send(sliderCard.getStatHolder().getTrackers("playbackStarted"), context);
      }
    }
  }
}
