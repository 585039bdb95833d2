package com.my.target.interstitialslider;

import com.my.target.eu;

/**
 * Passes the close callback on to the engine's dismiss().
 */
final class h implements eu.a_2 {
  final InterstitialSliderAdEngine a;

  h(InterstitialSliderAdEngine engine) {
    this.a = engine;
  }

  @Override
  public void a() {
    a.dismiss();
  }
}
