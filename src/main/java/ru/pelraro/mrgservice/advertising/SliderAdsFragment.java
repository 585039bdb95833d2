/*
 * Shows a horizontal, snapping carousel of ads in a translucent full-screen dialog. A
 * SliderAdsController built in onCreate from the fragment arguments supplies the RecyclerView
 * adapter and is handed to MRGSAdvertisingSnapHelper. The fragment forwards back presses, close
 * clicks, view creation, start and stop to the controller. The controller can show or hide the
 * close button once the view exists. Immersive mode is reapplied on each window focus change.
 */
package ru.pelraro.mrgservice.advertising;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ru.pelraro.mrgservice.advertising.controllers.SliderAdsController;

public class SliderAdsFragment extends AdsBaseFragment {

  /**
   * These two fields are package-private, so other classes in this package can reach the list and
   * the button.
   */
  RecyclerView recyclerView;
  ImageButton closeButton;
  private LinearLayout rootView;
  private SliderAdsController controller;

  private void setCloseButtonBehavior() {
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicking the button closes through the controller with false, the same entry point the
        // controller exposes for its own closing.
        controller.close(false);
      }
    });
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

  private void setupCloseButton() {
    setCloseButtonBackground();
    setCloseButtonBehavior();
  }

  private void setupRecyclerView() {
    // Horizontal and not reversed, so items run left to right. setHasFixedSize tells the
    // RecyclerView that adapter changes never alter its own size, which avoids relayouts of the
    // list.
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
    recyclerView.setHasFixedSize(true);
    // The snap helper gets the controller so that snapping can be reported back to it; it must be
    // attached before the adapter is set.
    MRGSAdvertisingSnapHelper helper = new MRGSAdvertisingSnapHelper(controller);
    helper.attachToRecyclerView(recyclerView);
    recyclerView.setAdapter(controller.getSliderAdapter());
  }

  private View setupView(LayoutInflater inflater, ViewGroup container) {

    // The cast requires slider_layout's root to be a LinearLayout.
    rootView = (LinearLayout) inflater.inflate(R.layout.slider_layout, container, false);
    recyclerView = rootView.findViewById(R.id.slider_view);
    closeButton = rootView.findViewById(R.id.close_button);
    setupCloseButton();
    setupRecyclerView();
    // The focus listener is only registered on KitKat and newer.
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

  public void hideCloseButton() {
    closeButton.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // The controller must exist before onCreateView, because setupRecyclerView asks it for the
    // adapter.
    controller = new SliderAdsController(this, args);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // Uses the translucent theme, unlike the playable fragment; the back key is routed to the
    // controller.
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

  @Override
  public void onStart() {
    super.onStart();
    controller.onStart();
  }

  @Override
  public void onStop() {
    // The controller is stopped before super.onStop, mirroring onStart, where super runs first;
    // this way the controller stops while the fragment is still started.
    controller.onStop();
    super.onStop();
  }

  public void setCloseButtonBackground() {
    VectorDrawableCompat bg = VectorDrawableCompat.create(getResources(), R.drawable.ic_banner_close, null);
    closeButton.setBackground(bg);
  }

  public void showCloseButton() {
    closeButton.setVisibility(View.VISIBLE);
  }
}
