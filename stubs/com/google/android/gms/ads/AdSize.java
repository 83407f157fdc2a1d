// Stand-in for the ad service's ad sizes (Google Mobile Ads): the four that AdMobPlugin asks for.
// AdView shows nothing here, so a size carries no dimensions.
package com.google.android.gms.ads;

public final class AdSize {
  public static final AdSize BANNER = new AdSize();
  public static final AdSize MEDIUM_RECTANGLE = new AdSize();
  public static final AdSize SMART_BANNER = new AdSize();
  public static final AdSize LEADERBOARD = new AdSize();

  private AdSize() {}
}
