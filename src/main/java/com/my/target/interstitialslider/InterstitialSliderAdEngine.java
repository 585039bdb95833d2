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

/**
 * Shows a slider ad either in a dialog or in an activity, and forwards display, click and dismiss
 * to the ad's listener.
 */
public final class InterstitialSliderAdEngine implements FullscreenDialog.DialogListener, MyTargetActivity.ActivityEngine {
  private final InterstitialSliderAd a;
  private final SliderSection b;

  // cards whose playback start has already been tracked
  private final ArrayList<Object> c;

  private WeakReference<SliderView> f;
  private WeakReference<FullscreenDialog> e;
  private WeakReference<MyTargetActivity> d;

  // set while an ad is being shown
  private boolean g_3;

  private InterstitialSliderAdEngine(InterstitialSliderAd ad,
      SliderSection sliderData) {
    this.a = ad;
    this.b = sliderData;

    this.c = new ArrayList<>();
  }

  // releases the bitmaps of all card images
  private void g() {
    for (FullscreenBannerData sliderCard : b.getBanners()) {
      for (ImageData image : sliderCard.getPortraitImages()) {
        image.setBitmap(null);
      }

      for (ImageData image : sliderCard.getLandscapeImages()) {
        image.setBitmap(null);
      }
    }
  }

  /**
   * Dialog dismissed: bitmaps are released and view and dialog references dropped before the
   * listener hears of it.
   */
  @Override
  public void onDialogDismiss() {
    g_3 = false;

    g();

    f = null;
    e = null;

    InterstitialSliderAd.InterstitialSliderAdListener listener = a.getListener();
    if (listener != null) {
      listener.onDismiss(a);
    }
  }

  /**
   * Closing prefers finishing the activity; the dialog is dismissed only when no activity is held
   * and the dialog is still showing.
   */
  public void f() {
    g_3 = false;

    Activity activity = d == null ? null : d.get();
    if (activity != null) {
      activity.finish();
    } else {
      FullscreenDialog dialog = e == null ? null : e.get();
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    }
  }

  /**
   * Same cleanup as a dialog dismiss, but drops the activity reference instead of the dialog one.
   */
  @Override
  public void onActivityDestroy() {
    g_3 = false;

    g();

    f = null;
    d = null;

    InterstitialSliderAd.InterstitialSliderAdListener listener = a.getListener();
    if (listener != null) {
      listener.onDismiss(a);
    }
  }

  public static InterstitialSliderAdEngine a(InterstitialSliderAd ad,
      SliderSection sliderData) {
    return new InterstitialSliderAdEngine(ad, sliderData);
  }

  /**
   * A second call while an ad is showing is refused; the flag is cleared only on dismiss, activity
   * destroy or close.
   */
  public void a(Context context) {
    if (g_3) {
      Logger.log("Unable to open Interstitial Ad twice, please dismiss currently showing ad first");
      return;
    }

    // The flag is raised before the dialog check, so the already-showing branch still leaves it
    // set.
    g_3 = true;

    FullscreenDialog dialog = e == null ? null : e.get();
    if (dialog != null && dialog.isShowing()) {
      Logger.d("InterstitialSliderAdEngine.showDialog: dialog already showing");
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
    // Kept weakly so the engine never holds the dialog alive after it is gone.
    e = new WeakReference<>(dialog);

    if (a.isHideStatusBarInDialog()) {
      dialog.setFullscreen();
    }

    a(container);

    InterstitialSliderAd.InterstitialSliderAdListener listener = a.getListener();
    if (listener != null) {
      listener.onDisplay(a);
    }
  }

  @Override
  public void onActivityCreate(MyTargetActivity activity, Intent intent, FrameLayout container) {
    d = new WeakReference<>(activity);
    // Theme and fullscreen flag are set before the content view is added.
    activity.setTheme(android.R.style.Theme_NoTitleBar);
    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    a(container);

    InterstitialSliderAd.InterstitialSliderAdListener listener = a.getListener();
    if (listener != null) {
      listener.onDisplay(a);
    }
  }

  @Override
  public void onDialogFocusChanged(boolean hasFocus) {
  }

  // creates the slider view and adds it to the container
  private void a(FrameLayout container) {
    SliderView view = SliderView.create(container.getContext());
    f = new WeakReference<>(view);

    view.setListener(new a_2());
    view.setSection(b);

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);

    container.addView(view.getView(), params);
  }

  private final class a_2 implements SliderView.Listener {
    private a_2() {
    }

    @Override
    public void onCloseClick() {
      f();
    }

    @Override
    public void onCardClick(FullscreenBannerData sliderCard) {
      // Clicks arriving after the view is collected are ignored and reach no listener.
      SliderView view = f != null ? f.get() : null;
      if (view == null) {
        return;
      }

      Context context = view.getView().getContext();

      ClickHandler.getInstance().handleClick(sliderCard, context);

      InterstitialSliderAd.InterstitialSliderAdListener listener = a.getListener();
      if (listener != null) {
        listener.onClick(a);
      }
    }

    @Override
    public void onCardShown(FullscreenBannerData sliderCard) {
      SliderView view = f != null ? f.get() : null;
      if (view == null) {
        return;
      }

      Context context = view.getView().getContext();

      // The playback start is tracked once per card for this engine, however often the card is
      // shown again.
      if (!c.contains(sliderCard)) {
        c.add(sliderCard);
        Stats.send(sliderCard.getStatHolder().getTrackers("playbackStarted"), context);
      }
    }
  }
}
