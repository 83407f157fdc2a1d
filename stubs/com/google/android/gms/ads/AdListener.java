// Stand-in for the ad service's listener (Google Mobile Ads), which no registry here serves: the
// callbacks AdMobPlugin overrides, each doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {}

  public void onAdFailedToLoad(int errorCode) {}

  public void onAdOpened() {}

  public void onAdClosed() {}

  public void onAdLeftApplication() {}
}
