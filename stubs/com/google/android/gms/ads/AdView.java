// Stand-in for the ad service's banner view (Google Mobile Ads), which can't be reached here. It
// shows nothing of its own. A load is answered later on the main looper: an empty ad unit id fails
// with ERROR_CODE_INVALID_REQUEST, any other id loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
  String adUnitId = "";
  AdListener listener;
  boolean loaded;

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  /**
   * The size is dropped here, while the real AdView measures and lays itself out by it.
   */
  public void setAdSize(AdSize adSize) {}

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd(AdRequest request) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        loaded = adUnitId != null && !adUnitId.isEmpty();
        if (listener == null) {
          return;
        }
        if (loaded) {
          listener.onAdLoaded();
        } else {
          listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
      }
    });
  }
}
