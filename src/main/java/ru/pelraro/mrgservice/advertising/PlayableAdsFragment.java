/*
 * Shows a playable ad full screen inside a dialog, using a WebView, a background image, a loading
 * progress bar and a close button ringed by a progress indicator. A PlayableAdsController built in
 * onCreate from the fragment arguments drives it. The fragment forwards back presses, close
 * clicks, view creation, pause and resume to the controller, and the controller calls the public
 * show, hide and set methods back. Those methods read view fields that are assigned in
 * onCreateView, so they only work once the view exists. Immersive full-screen mode is reapplied
 * every time window focus changes.
 */
package ru.pelraro.mrgservice.advertising;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ru.pelraro.mrgservice.advertising.controllers.PlayableAdsController;

public class PlayableAdsFragment extends AdsBaseFragment {

  private static final FrameLayout.LayoutParams MATCH = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

  private PlayableAdsController controller;
  private WebView webView;
  private ImageView backgroundImage;
  private TextView closeButton;
  private ProgressBar progressBar;
  private ProgressBar closeProgress;

  /**
   * Hides the status and navigation bars and lays content out behind them. From KitKat on, sticky
   * immersive mode also re-hides the bars after the user swipes them in. The fragment must be
   * showing as a dialog, because getDialog() is dereferenced.
   */
  private void setFullScreenMode() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      }
      getDialog().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
  }

  /**
   * Starts in the countdown look: the clean background with the progress ring visible. On API 28+
   * both views are shifted away from a display cutout the first time insets arrive.
   */
  private void setupCloseButton(TextView closeButton, ProgressBar closeProgress) {
    setCloseButtonCleanBackground();
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        controller.onCloseButtonClick();
      }
    });

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      closeButton.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
        @RequiresApi(api = Build.VERSION_CODES.P)
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
          updatePosition(v, insets);
          return insets;
        }
      });
      closeProgress.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
        @RequiresApi(api = Build.VERSION_CODES.P)
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
          updatePosition(v, insets);
          return insets;
        }
      });
    }
  }

  /**
   * The fields must be assigned before the setup calls, because setupCloseButton goes through
   * setCloseButtonCleanBackground, which reads the closeButton and closeProgress fields rather
   * than its arguments.
   */
  private View setupView(LayoutInflater inflater, ViewGroup container) {
    View rootView = inflater.inflate(R.layout.playable_ads, container, false);
    webView = rootView.findViewById(R.id.webview);
    backgroundImage = rootView.findViewById(R.id.image);
    closeButton = rootView.findViewById(R.id.close_button);
    progressBar = rootView.findViewById(R.id.progress_bar);
    closeProgress = rootView.findViewById(R.id.close_progress);
    setupWebView(webView);
    setupCloseButton(closeButton, closeProgress);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Reapplies the full-screen flags on every focus change, whether focus was gained or lost.
      rootView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
          setFullScreenMode();
        }
      });
    }
    return rootView;
  }

  private void setupWebView(WebView webView) {
    webView.setVerticalScrollBarEnabled(true);
    webView.setHorizontalScrollBarEnabled(false);
    // A minimum of 1 keeps the WebView from raising small text above the sizes the ad content
    // sets.
    webView.getSettings().setMinimumFontSize(1);
    webView.getSettings().setMinimumLogicalFontSize(1);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The Safe Browsing setting only exists from API 26 (O), hence the guard.
      webView.getSettings().setSafeBrowsingEnabled(false);
    }
  }

  /**
   * Adds the cutout's right and top safe insets to the view's margins. The tag marks a view as
   * already shifted, so repeated inset dispatches do not stack. For example, a top margin of 16
   * with a safe top inset of 80 becomes 96 on the first dispatch and stays 96 afterward. The
   * view's parent must be a FrameLayout, or the cast fails.
   */
  @RequiresApi(api = Build.VERSION_CODES.P)
  private void updatePosition(View v, WindowInsets insets) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
    if (insets.getDisplayCutout() == null) return;
    if (v.getTag() == null) {
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
      params.rightMargin += insets.getDisplayCutout().getSafeInsetRight();
      params.topMargin += insets.getDisplayCutout().getSafeInsetTop();
      v.setTag(true);
      v.setLayoutParams(params);
      v.requestLayout();
      insets.consumeDisplayCutout();
    }
  }

  public WebView getWebView() {
    return webView;
  }

  public void hideCloseButton() {
    // INVISIBLE rather than GONE keeps the button's space in the layout.
    closeButton.setVisibility(View.INVISIBLE);
  }

  public void hideImageBackground() {
    backgroundImage.setVisibility(View.GONE);
  }

  public void hideProgressBar() {
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // The controller is created before any view exists so that onCreateDialog and onCreateView can
    // call into it.
    controller = new PlayableAdsController(this, args);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // Subclassing Dialog routes the back key to the controller instead of the default dismiss.
    return new Dialog(getActivity(), R.style.NotTranslucentTheme) {
      @Override
      public void onBackPressed() {
        controller.onBackPressed();
      }
    };
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View rootView = setupView(inflater, container);
    // Called after setupView has assigned every view field, so the controller can immediately use
    // the show, hide and set methods.
    controller.onViewCreated();
    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    controller.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    controller.onResume();
  }

  /**
   * Switches to the final close icon: it clears any countdown text and hides the progress ring.
   */
  public void setCloseButtonBackground() {
    VectorDrawableCompat bg = VectorDrawableCompat.create(getResources(), R.drawable.ic_banner_close, null);

    //button
    closeButton.setText("");
    closeButton.setBackground(bg);

    //progress
    closeProgress.setVisibility(View.INVISIBLE);
  }

  /**
   * Restores the countdown look. Unlike setCloseButtonBackground, it leaves the button text
   * untouched.
   */
  public void setCloseButtonCleanBackground() {
    VectorDrawableCompat bg = VectorDrawableCompat.create(getResources(), R.drawable.ic_close_back, null);

    //button
    closeButton.setBackground(bg);

    //progress
    closeProgress.setVisibility(View.VISIBLE);
  }

  /**
   * The value is passed through unchanged, so its meaning as a percentage depends on the ring's
   * maximum set in the layout.
   */
  public void setCloseButtonProgress(int percent) {
    closeProgress.setProgress(percent);
  }

  public void setCloseButtonText(String text) {
    closeButton.setText(text);
  }

  public void showAdsData(String data) {
    // With a null base URL, relative links in the HTML have no base to resolve against.
    webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
  }

  public void showAdsFromFilePath(String filePath) {
    webView.loadUrl("file://" + filePath);
  }

  public void showCloseButton() {
    closeButton.setVisibility(View.VISIBLE);
  }

  public void showImageBackground(Drawable image) {
    backgroundImage.setImageDrawable(image);
    backgroundImage.setVisibility(View.VISIBLE);
  }

  public void showProgressBar() {
    progressBar.setVisibility(View.VISIBLE);
  }
}
