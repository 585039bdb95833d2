package com.my.target.interstitialslider;

import com.my.target.CloseableAd;

/**
 * Passes the close callback on to the engine's dismiss().
 */
final class EngineCloseListener implements CloseableAd.CloseListener {
  final InterstitialSliderAdEngine engine;

  EngineCloseListener(InterstitialSliderAdEngine engine) {
    this.engine = engine;
  }

  @Override
  public void onClose() {
    engine.dismiss();
  }
}
