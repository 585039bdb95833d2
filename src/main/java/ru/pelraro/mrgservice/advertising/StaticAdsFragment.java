/*
 * Shows a single image ad in a translucent full-screen dialog, scaled to fit and centred, with a
 * close button, a separate close tap area and a loading progress bar. A StaticAdsController built
 * in onCreate from the arguments drives it. Taps on the image container go to onImageClick, and
 * taps on the button or the close area go to onCloseButtonClick. The controller supplies the image
 * and calls positionImageView with its size. That call reads the root's measured size, so it only
 * produces a real frame after the root has been measured. On API 28+ the image container is pushed
 * clear of a display cutout once.
 */
package ru.pelraro.mrgservice.advertising;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.advertising.controllers.StaticAdsController;

public class StaticAdsFragment extends AdsBaseFragment {


  /**
   * Created in onCreate, so it is non-null from then on for every listener and lifecycle forward
   * below.
   */
  private StaticAdsController controller;

  private FrameLayout imageContainer;
  private ImageView imageView;
  private ImageButton closeButton;
  private ProgressBar progressBar;
  private FrameLayout closeSpace;
  private FrameLayout rootView;

  /**
   * Builds a rectangle at the origin from the default display's pixel size and logs that size.
   */
  private Rect getRootViewRect() {
    WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);

    Rect rect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    MRGSLog.d("MRGSAdvertising" +
        " root rect size: w - " + metrics.widthPixels +
        " h - " + metrics.heightPixels);

    return rect;
  }

  /**
   * Same flags as the other ad fragments. This needs the fragment to be showing as a dialog, since
   * getDialog() is dereferenced.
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
   * The button and the closeSpace view both lead to the same controller call, so either one closes
   * the ad.
   */
  private void setupCloseButton() {
    setCloseButtonBackground();
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        controller.onCloseButtonClick();
      }
    });
    closeSpace.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        controller.onCloseButtonClick();
      }
    });
  }

  /**
   * The whole container, not just the ImageView, takes the click.
   */
  private void setupImageContainer() {
    imageContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        controller.onImageClick();
      }
    });

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      imageContainer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
        @RequiresApi(api = Build.VERSION_CODES.P)
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
          updatePosition(v, insets);
          return insets;
        }
      });
    }
  }

  private View setupView(LayoutInflater inflater, ViewGroup container) {
    // The cast requires static_ads's root to be a FrameLayout.
    rootView = (FrameLayout) inflater.inflate(R.layout.static_ads, container, false);
    imageContainer = rootView.findViewById(R.id.image_container);
    imageView = rootView.findViewById(R.id.image);
    closeButton = rootView.findViewById(R.id.close_button);
    closeSpace = rootView.findViewById(R.id.close_space);
    progressBar = rootView.findViewById(R.id.progress_bar);
    setupCloseButton();
    setupImageContainer();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      rootView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
          setFullScreenMode();
        }
      });
    }
    return rootView;
  }

  /**
   * Shifts the container off a cutout once, marking the view with its tag. The left and right safe
   * insets are summed and added to both side margins, which keeps the box horizontally centred.
   * For example, a left inset of 0 and a right inset of 100 add 100 to each side. Top and bottom
   * each get their own inset. The container's parent must be a FrameLayout.
   */
  @RequiresApi(api = Build.VERSION_CODES.P)
  private void updatePosition(View v, WindowInsets insets) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
    if (insets.getDisplayCutout() == null) return;
    if (v.getTag() == null) {
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
      params.leftMargin += insets.getDisplayCutout().getSafeInsetLeft() + insets.getDisplayCutout().getSafeInsetRight();
      params.rightMargin += insets.getDisplayCutout().getSafeInsetRight() + insets.getDisplayCutout().getSafeInsetLeft();
      params.topMargin += insets.getDisplayCutout().getSafeInsetTop();
      params.bottomMargin += insets.getDisplayCutout().getSafeInsetBottom();
      v.setTag(true);
      v.setLayoutParams(params);
      v.requestLayout();
      insets.consumeDisplayCutout();
    }
  }

  public void hideCloseButton() {
    closeButton.setVisibility(View.INVISIBLE);
  }

  public void hideProgressBar() {
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    controller = new StaticAdsController(this, args);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    return new Dialog(getActivity(), R.style.TranslucentTheme) {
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
    controller.onViewCreated();
    return rootView;
  }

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
   * Fits the image inside the root while keeping its aspect ratio, then centres it. For example, a
   * 1080x1920 root and a 600x400 image give scaleX 1.8 and scaleY 4.8, so the scale is 1.8. That
   * yields a 1080x720 frame with left margin 0 and top margin (1920-720)/2 = 600. If the root has
   * not been measured yet, both sizes are 0 and the frame collapses to 0x0.
   */
  public void positionImageView(float imageWidth, float imageHeight) {
    MRGSLog.d("MRGSAdvertising" +
        " StaticAdsFragment : w - " + imageWidth +
        " h - " + imageHeight);
    getRootViewRect();
    int rootViewWidth = rootView.getMeasuredWidth();
    int rootViewHeight = rootView.getMeasuredHeight();

    // An int divided by a float gives float division, so no rounding happens before the min is
    // taken.
    float scaleX = rootViewWidth / imageWidth;
    float scaleY = rootViewHeight / imageHeight;
    float scale = Math.min(scaleX, scaleY);
    // The cast truncates, so the frame can come out up to a pixel smaller than the exact scaled
    // size.
    int frameWidth = (int) (imageWidth * scale);
    int frameHeight = (int) (imageHeight * scale);

    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
    FrameLayout.LayoutParams old = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
    frameParams.leftMargin = (rootViewWidth - frameWidth) / 2;
    frameParams.topMargin = (rootViewHeight - frameHeight) / 2;
    // The new params start with zero margins, so adding the old ones carries over any cutout shift
    // that updatePosition already applied. Without this, repositioning would drop that offset.
    frameParams.leftMargin += old.leftMargin;
    frameParams.topMargin += old.topMargin;
    frameParams.rightMargin += old.rightMargin;
    frameParams.bottomMargin += old.bottomMargin;

    MRGSLog.d("MRGSAdvertising" +
        " frameParams : lmargin - " + frameParams.leftMargin +
        " tmargin - " + frameParams.topMargin);

    imageContainer.setLayoutParams(frameParams);
    imageContainer.requestLayout();

    // Re-registers the inset listener. Once the tag has been set, later dispatches add nothing, so
    // the cutout offset is applied only once in total.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      imageContainer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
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
   * Also used by setupCloseButton during view setup, so it relies on closeButton already being
   * assigned.
   */
  public void setCloseButtonBackground() {
    VectorDrawableCompat bg = VectorDrawableCompat.create(getResources(), R.drawable.ic_banner_close, null);
    closeButton.setBackground(bg);
  }

  public void showCloseButton() {
    closeButton.setVisibility(View.VISIBLE);
  }

  /**
   * Only sets the drawable; sizing is left to positionImageView.
   */
  public void showImageAdDrawable(Drawable imageAd) {
    imageView.setImageDrawable(imageAd);
  }

  public void showProgressBar() {
    progressBar.setVisibility(View.VISIBLE);
  }
}
