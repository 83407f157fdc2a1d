// Stand-in for the ad service's full-screen ad (Google Mobile Ads). It loads as AdView does; as no
// one can look at it here, show() opens the loaded ad and closes it again at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
  private final AdView ad;

  public InterstitialAd(Context context) {
    ad = new AdView(context);
  }

  public void setAdUnitId(String adUnitId) {
    ad.setAdUnitId(adUnitId);
  }

  public void setAdListener(AdListener listener) {
    ad.setAdListener(listener);
  }

  public void loadAd(AdRequest request) {
    ad.loadAd(request);
  }

  public void show() {
    if (ad.loaded && ad.listener != null) {
      ad.listener.onAdOpened();
      ad.listener.onAdClosed();
    }
  }
}
