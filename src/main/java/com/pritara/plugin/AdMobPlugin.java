/*
 * Places Google Mobile Ads banners and interstitials over a Unity activity, inside one full-screen
 * RelativeLayout that initLayout builds once. showBanner and showFullAd store the publisher, a
 * size code and a position code in static fields, then post initLayout and setAdView to the UI
 * thread. setAdView sizes the ad from screen density and places three views: the AdView, a
 * placeholder ImageView drawn from locale-specific asset images, and a close button. Most views,
 * timers and settings are static fields, so all instances share them. A close click either reports
 * the full ad closed to Unity or schedules the banner to return. After closeAd, later showBanner
 * and showFullAd calls only hide.
 */
package com.pritara.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AdMobPlugin {
  static final String TAG = "AdMobPlugin";
  /**
   * Root container added once to the activity's content; null until initLayout runs, and every
   * view this class shows is a child of it.
   */
  static RelativeLayout layout;
  /**
   * Placeholder image in the ad's slot; onAdLoaded hides it, and a failed load shows it again when
   * a close button exists.
   */
  private static ImageView fakeView;
  /**
   * Recreated by every setAdView call; the click listener compares the clicked view with this
   * field, so only the newest button reacts.
   */
  private static ImageView closeButton = null;
  private static AdView adView;
  /**
   * Translucent full-screen dimmer, made visible only by showFullAd.
   */
  private static View BgView = null;
  private static ImageButton BgButton = null;
  private static Timer adtimer = null;//廣告計數器
  private static Timer enablefullclosetimer = null;//全螢幕廣告可關閉計數器
  /**
   * Set by the close click on a banner, cleared by ReShowAdTask and by hideAd.
   */
  private static Timer reshowAdtimer = null;//隱藏廣告後，計數自動再出現廣告
  
  /**
   * Set by the constructor; hideAd is static but posts to this activity, so an instance must exist
   * before any hide.
   */
  static Activity mActivity;
  /**
   * "MR" selects the medium rectangle, "SB" the smart banner, and any other value a banner or
   * leaderboard depending on the phone type.
   */
  static String adSize = "";
  /**
   * Two-letter position code matched in setAdView.
   */
  static String adPosition = "";
  static String adPublisher = "";  
  /**
   * Object name passed to UnitySendMessage when the full ad closes.
   */
  static String unityClassName = "";
  /**
   * Asset subfolder prefix, always ending in a slash; chosen by the constructor from the device
   * locale.
   */
  static String localeFolder = "default/";
  /**
   * Once true, nothing in this class sets it back to false.
   */
  private static boolean isClosed = false;

  /**
   * Pixel size of the current ad, written by setAdView and read by getAdWidth and getAdHeight.
   */
  static int ad_w;
  static int ad_h;
  /**
   * Point in the 960x640 design space, used only by the "pc", "cp", "bp" and "pp" positions.
   */
  static int _x = 480;
  static int _y = 320;
  /**
   * Screen-to-design ratios; setAdView sets both to the smaller of the two, so the design area
   * keeps its aspect ratio.
   */
  static float scale_x = 1;
  static float scale_y = 1;

  /**
   * Created on the first showFullAd of this instance and reused afterward, keeping the ad unit it
   * got then.
   */
  private InterstitialAd interstitial; 
  /**
   * Value from the last showBanner call; showFullAd does not change it, so the full ad uses
   * whatever showBanner last stored, false at first.
   */
  private boolean adShowCloseButton = false;
  /**
   * Shared by every AdView this class creates. Callbacks can arrive after closeAd, so each one
   * checks isClosed first and hides instead of showing.
   */
  static AdListener mAdListener = new AdListener() {
    @Override
    public void onAdLoaded() {
        if (isClosed) {
            hideAd();
        }
        else{
            // A real ad has arrived, so the placeholder is hidden but stays in the layout for the
            // next rebuild.
            if (fakeView != null) fakeView.setVisibility(View.INVISIBLE);
            Log.d(TAG, "Receive new Ad......");
        }
    }
    @Override
    public void onAdFailedToLoad(int errorCode) {
        String errorReason = "";
        // Codes not listed leave errorReason empty; the reason is only logged.
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        if (isClosed) {
            hideAd();
        }
        else{
            Log.d(TAG, "onFailedToReceiveAd............" + errorReason);
            // The placeholder and close button come back so the slot keeps showing the asset image
            // after a failure.
            if(closeButton != null){
                fakeView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onAdOpened() {}
    @Override
    public void onAdClosed() {}
    @Override
    public void onAdLeftApplication() {}
  };
  

  /**
   * Stores the activity in the shared static field, so the activity of the most recent instance is
   * the one all static code uses.
   */
  public AdMobPlugin(Activity currentActivity) {
    Log.i(TAG, "Constructor called with currentActivity = " + currentActivity);
    mActivity = currentActivity;
 
     String locale = getLocale();
     // Examples: "zh_CN" keeps "zh_CN/", "zh_TW" or "zh_HK" become "zh_TW/", "en_US" becomes
     // "en/", "fr_FR" becomes "default/"; the checks match anywhere in the language_country
     // string.
     if(locale.contains("zh")) 
     {
       if(locale.contains("zh_CN"))
         localeFolder = locale+"/";
       else
         localeFolder = "zh_TW/";    
     }
     else if(locale.contains("en"))
         localeFolder = "en/";
     else
         localeFolder = "default/";      
 
  }
  
  /**
   * Builds the overlay once; later calls do nothing because layout stays non-null. Every caller
   * here runs it on the UI thread, which view creation requires.
   */
  public void initLayout(){
    if (layout == null) {
        layout = new RelativeLayout(mActivity);
        mActivity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
        fakeView = new ImageView(mActivity);
    
        BgView = new View(mActivity);
        BgButton = new ImageButton(mActivity);

        // Alpha 100 of 255 gives a partly see-through black layer.
        BgView.setBackgroundColor(Color.argb(100, 0, 0, 0));
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.MATCH_PARENT
        );

        BgView.setLayoutParams(mParams);
        BgButton.setLayoutParams(mParams);
        // Resource 0 removes the button's default background, so it covers the screen without
        // being seen.
        BgButton.setBackgroundResource ( 0 );
        layout.addView(BgView);
        layout.addView(BgButton);//全螢幕廣告用且不會顯示出來
    
      // Added after the dimmer, so the placeholder draws above it.
      layout.addView(fakeView);       
        // Both start hidden; showFullAd later makes the dimmer visible.
        BgButton.setVisibility(View.GONE);
        BgView.setVisibility(View.GONE);
    }
  }

  /**
   * Records the request and, unless the same size and position are already on screen, rebuilds the
   * ad on the UI thread.
   */
  public void showBanner(
    final String publisher, final String testDevice, final String classname,
    final String size, final String position, final boolean showCloseButton
  ) {
    if (isClosed) {
        Log.d(TAG, "showBanner but is always hide");
        hideAd();
        return;
    }

    adShowCloseButton = showCloseButton;
    adPublisher = publisher;
    unityClassName = classname;
    Log.d(TAG, "showBanner size:"+ size + ", position:" + position);
    // When called again with the same size and position while either view is showing, the method
    // returns early instead of rebuilding and restarting the ad request.
    if((fakeView != null || adView != null)
      && size.equals(adSize) && position.equals(adPosition))
    {
        if(fakeView.isShown()) {
            Log.d(TAG, "fakeView is show:"+fakeView.isShown());
            return;
        }
        if(adView.isShown()){
            Log.d(TAG, "adView is show:"+adView.isShown());
            return;
        }
    }   
    
      // Stored before posting, so setAdView reads the new codes when it runs later on the UI
      // thread.
      adSize = size;
      adPosition= position;

      mActivity.runOnUiThread( new Runnable() {
        public void run() {
            initLayout();
            setAdView();
        }
      });
  }

 /**
  * Same as hideAd, which already cancels all three timers.
  */
 public void hideandstoptimer(){
     hideAd();
 }

 /**
  * Static so the shared banner listener can call it; the work runs on the UI thread because it
  * changes views and the timers that the UI thread also uses.
  */
 public static  void hideAd() {

    mActivity.runOnUiThread( new Runnable() {
      public void run() {
          // Cancelling the timers first stops a pending ReShowAdTask or enableCloseAdTask from
          // undoing this hide.
          if (adtimer != null) {
            adtimer.cancel();
            adtimer = null;
          }
          if (enablefullclosetimer != null) {
            enablefullclosetimer.cancel();
            enablefullclosetimer = null; 
          }
          if(reshowAdtimer != null){
            reshowAdtimer.cancel();
            reshowAdtimer = null;
          }
          // INVISIBLE keeps each view's layout space, unlike the GONE used by the click handler.
          if(adView != null)
          {
            fakeView.setVisibility(View.INVISIBLE);
             adView.setVisibility(View.INVISIBLE);
             BgView.setVisibility(View.INVISIBLE); 
             BgButton.setVisibility(View.INVISIBLE);
          }
          
          if(closeButton != null ){
            fakeView.setVisibility(View.INVISIBLE);
             closeButton.setVisibility(View.INVISIBLE);        
            }
        }
    });//end run
  } 
  
 /**
  * Permanent opt-out. isClosed stays true, so every later showBanner or showFullAd call just hides
  * ads.
  */
 public void closeAd() {
    isClosed = true;
    hideAd();              
 } 

  /**
   * Shows the medium-rectangle placeholder centered over the dim background, then loads an
   * interstitial. The interstitial is shown only if isClosed is still false when it loads.
   */
  public void showFullAd(final String publisher, final String testDevice, final String classname) {
    if (isClosed) {
        Log.d(TAG, "showFullAd but is always hide");
        hideAd();
        return;
    }
    adPublisher = publisher;
    unityClassName = classname;
    // MR with cc makes setAdView build a centered 300x250 dp placeholder whose close button sits
    // below it.
    adSize= "MR";//使用背景
    adPosition = "cc";
    // This post draws the placeholder and dimmer. The next post, queued after it on the same UI
    // thread, prepares the interstitial.
    mActivity.runOnUiThread( new Runnable() {
      public void run() {
        initLayout();
        setAdView();
        BgView.setVisibility(View.VISIBLE);
      }
    });
    
    mActivity.runOnUiThread( new Runnable() {
      public void run() {
          initLayout();
        
          if(interstitial == null){
            interstitial = new InterstitialAd(mActivity);
            interstitial.setAdUnitId(adPublisher); //admob ID 
          }
          Log.d(TAG, "android ..showFullAd"+ unityClassName);
      
          if(enablefullclosetimer != null) {
            enablefullclosetimer.cancel();
            enablefullclosetimer = new Timer();
            enablefullclosetimer.schedule(new enableCloseAdTask(), 8 * 1000);//可關閉計數器啟動
          }
        
        interstitial.loadAd(new AdRequest.Builder().build());
        interstitial.setAdListener(new AdListener() {
          @Override
          public void onAdLoaded() {
            Log.d(TAG, "full ad ok to receive....");
            // Banner, placeholder and dimmer are hidden before the interstitial covers the screen;
            // if isClosed became true meanwhile, only the hide happens.
            hideAd();//顯示前先關閉全部廣告
            if (!isClosed) {
                Log.d(TAG, "full ad show....");
                interstitial.show();
            }
          }
          @Override
          public void onAdFailedToLoad(int errorCode) {
            String errorReason = "";
            switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
              errorReason = "Internal error";
              break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
              errorReason = "Invalid request";
              break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
              errorReason = "Network Error";
              break;
            case AdRequest.ERROR_CODE_NO_FILL:
              errorReason = "No fill";
              break;
            } 
            // A failed load sends Unity the same closeFullAd notice as a dismissed ad.
            Log.d(TAG, "full ad failed to receive...." + errorReason);
            if(closeButton != null )
                closeButton.setEnabled(true);  //main thread
            closeFullAd();
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdClosed() {
                // Dismissal is reported to Unity in the same way as a failure.
                closeFullAd();
            }
            @Override
            public void onAdLeftApplication() {}
            });
          }
    });
  }
 
  /**
   * Stores a point in 960x640 design units. Larger values are kept but logged as errors. It takes
   * effect on the next setAdView.
   */
  public void setAdPos(int x, int y) {
    _x = x;
    _y = y;
    if(_x <= 960 && _y <= 640 )
        Log.d(TAG, "setAdPos("+_x+", "+_y+")");
    else
        Log.e(TAG, "setAdPos("+_x+", "+_y+") position should use 960x640 system");
  }
  
  /**
   * Converts pixels back to design units: a 960-pixel ad at scale 1.6875 returns about 568.9.
   * Before setAdView runs, both scales are 1.
   */
  public float getAdWidth()
  {
    return ad_w/scale_x;
  }
  public float getAdHeight()
  {
    return ad_h/scale_y;
  }
  
  /**
   * Replaces the AdView, placeholder image and close button for the current adSize and adPosition.
   * Runs on the UI thread after initLayout, because it uses layout, fakeView, BgView and BgButton.
   */
  public void setAdView() {

    DisplayMetrics metrics = new DisplayMetrics();
    mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    float density = metrics.density;
    int screen_w = metrics.widthPixels;  
    int screen_h = metrics.heightPixels;  
    
    //scale 960 640 system to real screen size

    ad_w = (int) (320*density);//from ad asset
    ad_h = (int) (50*density);//from ad asset
    // Worked example: on a 1920x1080 screen, scale_x is 2.0 and scale_y is 1.6875. The smaller one
    // wins, so the 960x640 area becomes 1620 pixels wide and shift_x = (1920-1620)/2 = 150.
    scale_x =  (float)screen_w / 960;
    scale_y =  (float)screen_h / 640;

    float shift_x = 0;
    float shift_y = 0;
    if(scale_y < scale_x){
        scale_x = scale_y;
        shift_x = (screen_w - 960*scale_x)/2;//shift for 16:9     
    }
    else{
        scale_y = scale_x;
        shift_y = (screen_h - 640*scale_y)/2;//shift for 16:9
    }

    // A pending close-enable timer from an earlier full ad is cancelled, because the button it
    // would touch is about to be replaced.
    if(enablefullclosetimer != null){
        enablefullclosetimer.cancel();
        enablefullclosetimer = null;
    }

    // Returns early only while both adtimer and reshowAdtimer are set; otherwise the old AdView
    // and its close button are removed.
    if(adView != null){
        if(adtimer != null && reshowAdtimer != null) 
        {
            return;//continue show the ad,don't need to reset
        }
        
        try{
            // A failed removeView is ignored, so the rebuild carries on.
            layout.removeView(adView);
        }catch (Exception e) {
        }
        if(closeButton != null){
            layout.removeView(closeButton);
            closeButton = null;
        }
        adView = null;
        BgView.setVisibility(View.INVISIBLE);
        BgButton.setVisibility(View.INVISIBLE);
        
    }
    
    // Handles a leftover close button when there was no previous AdView.
    if(closeButton != null){
        layout.removeView(closeButton);
        closeButton = null;
    } 
    
    TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
    int phoneType = manager.getPhoneType();
    boolean isPhone = false;
    // A device without a phone radio is treated as a non-phone. It gets LEADERBOARD instead of
    // BANNER, and a 90 dp smart-banner height instead of 32 dp.
    if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
        isPhone = false;
    }
    else{
        isPhone = true;
    }

    adView = new AdView(mActivity);
    adView.setAdUnitId(adPublisher); //admob adView ID
    // The shared listener, so every banner checks isClosed when it loads.
    adView.setAdListener(mAdListener);
    if(adSize.equals("MR"))
    {
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);//MEDIUM_RECTANGLE
        // At density 2 this gives 600x400 pixels; the asset image is scaled to exactly that size.
        ad_w = (int) (300*density);//from ad asset
        ad_h = (int) (250*density);//from ad asset
        Bitmap bm = loadDataFromAsset(mActivity, localeFolder+ "ad_300x250.png");
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, ad_w, ad_h, true);  
        fakeView.setImageBitmap(resizedBitmap); 

    }else if(adSize.equals("SB")){
        adView.setAdSize(AdSize.SMART_BANNER);//SMART_BANNER
        // The smart banner spans the full screen width; its placeholder is a blank bitmap of that
        // size, not an asset.
        ad_w = screen_w;
        if(isPhone){
            ad_h = (int) (32*density);
        }
        else{
            ad_h = (int) (90*density);
        }

        Bitmap resizedBitmap = Bitmap.createBitmap(
            ad_w, ad_h, Bitmap.Config.ARGB_4444); 
        fakeView.setImageBitmap(resizedBitmap);
    }else{
        if(isPhone){
            adView.setAdSize(AdSize.BANNER);//BANNER
            ad_w = (int) (320*density);//from ad asset
            ad_h = (int) (50*density);//from ad asset
            Bitmap bm = loadDataFromAsset(mActivity, localeFolder+"ad_320x50.png");
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, ad_w, ad_h, true);  
            fakeView.setImageBitmap(resizedBitmap); 
        }
        else{
            adView.setAdSize(AdSize.LEADERBOARD);//LEADERBOARD
            // 728x90 dp in pixels; the 468x60 asset image is scaled to that size.
            ad_w = (int) (728*density);
            ad_h = (int) (90*density);
            Bitmap bm = loadDataFromAsset(mActivity, localeFolder+"ad_468x60.png");
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, ad_w, ad_h, true);  
            fakeView.setImageBitmap(resizedBitmap); 
        }
    }
    Log.d(TAG, "density:" + density + " ad_w:"+ad_w+" ad_h:"+ad_h+ "localeFolder:"+localeFolder);
    
    closeButton=new ImageView(mActivity);
    Bitmap close_bm;
    // The full ad uses a locale-specific close image. Banners pick one of three images by exact
    // density, so a density such as 1.5 gets ad_off.png.
    if(adSize.equals("MR")){
        close_bm=loadDataFromAsset(mActivity, localeFolder+"ad_02.png");
    }
    else{
        if(density==3){
            close_bm=loadDataFromAsset(mActivity, "ad_off_75.png");
        }
        else if(density==2){
            close_bm=loadDataFromAsset(mActivity, "ad_off_50.png");
        }
        else{
            close_bm=loadDataFromAsset(mActivity, "ad_off.png");
        }
    }
    closeButton.setImageBitmap(close_bm);    
    // Each branch sets absolute pixel margins inside the full-screen layout. The AdView and
    // placeholder share one LayoutParams object; the close button gets its own.
    if (adPosition.equals("tc")) {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Equal side margins center the ad: a 1080-wide screen with a 960-pixel ad leaves 60 on
        // each side.
        mParams.leftMargin = (screen_w-ad_w)/2;
        mParams.rightMargin = (screen_w-ad_w)/2;
        mParams.topMargin = 0;
        mParams.alignWithParent = true;
        mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mParams.addRule(RelativeLayout.ALIGN_TOP);
        adView.setLayoutParams(mParams);
        fakeView.setLayoutParams(mParams);
        
        RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
          );
        // Puts the button's right edge on the ad's right edge; with the numbers above, 1080 - 60 -
        // button width.
        mCloseParams.leftMargin = screen_w-(screen_w-ad_w)/2 - close_bm.getWidth();
        mCloseParams.topMargin = 0;
        closeButton.setLayoutParams(mCloseParams);    
    } else if (adPosition.equals("tl")) {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mParams.leftMargin = 0;
        mParams.topMargin = 0;    
    
        adView.setLayoutParams(mParams);
        fakeView.setLayoutParams(mParams);
        
        RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
          );
        // The button sits at the ad's right end, centered on the ad's height.
        mCloseParams.leftMargin = ad_w-close_bm.getWidth();
        mCloseParams.topMargin = (ad_h-close_bm.getHeight())/2;
        closeButton.setLayoutParams(mCloseParams);    
    } else if (adPosition.equals("tr")) {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mParams.leftMargin = screen_w - ad_w;
        mParams.topMargin = 0;    
    
        adView.setLayoutParams(mParams);
        fakeView.setLayoutParams(mParams);
        
        RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
          );
        mCloseParams.leftMargin = screen_w-close_bm.getWidth();
        mCloseParams.topMargin = (ad_h-close_bm.getHeight())/2;
        closeButton.setLayoutParams(mCloseParams);    
    } else if (adPosition.equals("cl")) {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mParams.leftMargin = 0;
        // Vertically centred: a 1080-high screen and a 150-pixel banner give a top margin of 465.
        mParams.topMargin = (screen_h - ad_h)/2;    
    
        adView.setLayoutParams(mParams);
        fakeView.setLayoutParams(mParams);
        
        RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
          );
        mCloseParams.leftMargin = ad_w-close_bm.getWidth();
        mCloseParams.topMargin = 0;
        closeButton.setLayoutParams(mCloseParams);    
    } else if (adPosition.equals("cc")) {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mParams.leftMargin = (screen_w-ad_w)/2;
        mParams.rightMargin = (screen_w-ad_w)/2;
        mParams.topMargin = (screen_h-ad_h)/2;    
    
        adView.setLayoutParams(mParams);
        fakeView.setLayoutParams(mParams);
        
        RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
          );
        mCloseParams.leftMargin = screen_w-(screen_w-ad_w)/2 - close_bm.getWidth();

        // Places the button just below the rectangle, since (ad_h+screen_h)/2 is the ad's bottom
        // edge: 1080 high with a 500-pixel ad gives 790.
        mCloseParams.topMargin = (ad_h+screen_h)/2;    
        closeButton.setLayoutParams(mCloseParams);    
    
    } else if (adPosition.equals("cr")) {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mParams.leftMargin = screen_w - ad_w;
        mParams.topMargin = (screen_h - ad_h)/2;    
    
        adView.setLayoutParams(mParams);
        fakeView.setLayoutParams(mParams);
        
        RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
          );

        mCloseParams.leftMargin = screen_w-close_bm.getWidth();
        mCloseParams.topMargin = 0;    
        closeButton.setLayoutParams(mCloseParams);    
    } else if (adPosition.equals("bl")) {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mParams.leftMargin = 0;
        mParams.topMargin = screen_h - ad_h;    
        adView.setLayoutParams(mParams);
        fakeView.setLayoutParams(mParams);
        
        RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
          );
        mCloseParams.leftMargin = ad_w-close_bm.getWidth();
        mCloseParams.topMargin = screen_h-ad_h;    
        closeButton.setLayoutParams(mCloseParams);    
    } else if (adPosition.equals("bc")) {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mParams.leftMargin = (screen_w-ad_w)/2;
        mParams.rightMargin = (screen_w-ad_w)/2;
        mParams.topMargin = screen_h - ad_h; 
        
        mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mParams.addRule(RelativeLayout.ALIGN_BOTTOM);
        adView.setLayoutParams(mParams);
        fakeView.setLayoutParams(mParams);
        
        RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
          );
        // Same horizontal placement as the centered case: the left margin plus the ad width, minus
        // the button width.
        mCloseParams.leftMargin = (screen_w-ad_w)/2+ad_w-close_bm.getWidth();
        mCloseParams.topMargin = screen_h-ad_h;    
        closeButton.setLayoutParams(mCloseParams);    
    } else if (adPosition.equals("br")) {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mParams.leftMargin = screen_w - ad_w;
        mParams.topMargin = screen_h - ad_h;    
        adView.setLayoutParams(mParams);
        fakeView.setLayoutParams(mParams);
        
        RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
          );
        mCloseParams.leftMargin = screen_w-close_bm.getWidth();
        mCloseParams.topMargin = screen_h-ad_h;  
        closeButton.setLayoutParams(mCloseParams);    
    } else if (adPosition.equals("pc")) {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mParams.leftMargin = (screen_w-ad_w)/2;
        // Here _y is scaled but not shifted, so the top edge lies _y*scale_y pixels below the
        // screen top.
        mParams.topMargin = (int)(_y*scale_y);    
    
        adView.setLayoutParams(mParams);
        fakeView.setLayoutParams(mParams);
        
        RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
          );
        mCloseParams.leftMargin = screen_w-(screen_w-ad_w)/2 - close_bm.getWidth();
        mCloseParams.topMargin = (int)(_y*scale_y)+(ad_h-close_bm.getHeight())/2;
        closeButton.setLayoutParams(mCloseParams);    
    
    } else if (adPosition.equals("cp")) {//put center x at x, vertically centered
        // The ad's horizontal centre goes to the mapped _x. With scale 1.6875 and shift_x 150, _x
        // 480 maps to 960, the middle of a 1920 screen, and half the ad width is taken off.
        int put_x = (int) (_x*scale_x+shift_x)-ad_w/2;
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mParams.leftMargin = put_x;
        mParams.topMargin = (screen_h - ad_h)/2;    
        adView.setLayoutParams(mParams);
        fakeView.setLayoutParams(mParams);
        if(adSize.equals("MR")){
            RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        mCloseParams.leftMargin = put_x + ad_w - close_bm.getWidth();
        // For the rectangle the button goes under the ad's bottom edge; for other sizes it goes at
        // the screen top.
        mCloseParams.topMargin = (screen_h - ad_h)/2+ad_h;
        closeButton.setLayoutParams(mCloseParams);    
        }else{
            RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        mCloseParams.leftMargin = put_x + ad_w - close_bm.getWidth();
        mCloseParams.topMargin = 0;
        closeButton.setLayoutParams(mCloseParams);    
        }
    } else if (adPosition.equals("bp")) {//put center x at (x,screen_h)
        int put_x = (int) (_x*scale_x+shift_x)-ad_w/2;
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mParams.leftMargin = put_x;
        mParams.topMargin = screen_h - ad_h;    
        adView.setLayoutParams(mParams);
        fakeView.setLayoutParams(mParams);
        
        RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        mCloseParams.leftMargin = put_x + ad_w - close_bm.getWidth();
        mCloseParams.topMargin = screen_h - ad_h;
        closeButton.setLayoutParams(mCloseParams);    
    } else if (adPosition.equals("pp")) {//center x at x, bottom edge at y
        int put_x = (int) (_x*scale_x+shift_x)-ad_w/2;
        // The ad's bottom edge is placed at the mapped _y. With scale 1.6875 and shift_y 0, _y 320
        // gives 540 - ad_h. The clamp keeps a tall ad from starting above the screen.
        int put_y = (int) (_y*scale_y+shift_y)-ad_h;
        if(put_y < 0){
            put_y = 0;
        }
        
        Log.d(TAG, "size:pp, pos ("+_x+", "+_y+"), "+" shift_x:"+shift_x+", scale_x:"+scale_x);
        Log.d(TAG, "put_pos ("+put_x+", "+put_y+")");
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mParams.leftMargin = put_x;
        // The right margin equals the space left after the ad, which keeps its pixel width.
        mParams.rightMargin = screen_w - put_x - ad_w;
        mParams.topMargin = put_y;    
        adView.setLayoutParams(mParams);
        fakeView.setLayoutParams(mParams);
        
        RelativeLayout.LayoutParams mCloseParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        mCloseParams.leftMargin = put_x + ad_w - close_bm.getWidth();
        mCloseParams.topMargin = put_y;
        closeButton.setLayoutParams(mCloseParams);    
    } else {
        Log.e(TAG, "unknown position: " + adPosition);
    }
    
    // The placeholder shows until onAdLoaded hides it.
    fakeView.setVisibility(View.VISIBLE);
    closeButton.setOnClickListener(mOnClickListener);
    // Smart banners never show a close button; every other size follows the flag from the last
    // showBanner call.
    if(adSize.equals("SB")){//Smart Banner
        closeButton.setVisibility(View.GONE);
    }else if(adSize.equals("MR")){
        if(adShowCloseButton) {
          closeButton.setVisibility(View.VISIBLE);
        } else{
          closeButton.setVisibility(View.GONE);
        } 
    }else {
        if(adShowCloseButton) {
          closeButton.setVisibility(View.VISIBLE);
        } else{
          closeButton.setVisibility(View.GONE);
        } 
    }
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
        layout.addView(closeButton);
    }else{  
     // The ad is requested and added after the placeholder, so it draws above it; the close button
     // is added last so it stays on top.
     try { 
                adView.loadAd(new AdRequest.Builder().build());
                layout.addView(adView);
                layout.addView(closeButton);
      } catch (Exception e) {
         Log.e(TAG, "Error: " + e.getMessage()); 
      }
    }//api level 21
 }

  /**
   * Decodes an image from the app's assets. Returns null when the file cannot be opened or
   * decoded.
   */
  public static Bitmap loadDataFromAsset(Activity m_activity, String filePath){
      Bitmap bitmap = null;
      try {
            InputStream is = m_activity.getAssets().open(filePath);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
      } catch (IOException e) {
      }
      return bitmap;
  }
  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The identity check ties clicks to the button from the latest setAdView.
      if(v == closeButton && closeButton != null) {
        adView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        BgView.setVisibility(View.GONE);
        BgButton.setVisibility(View.GONE);
        fakeView.setVisibility(View.GONE);
            // MR means the full ad, so the close is reported to Unity. Any other size stays hidden
            // for now, and ReShowAdTask is scheduled to bring it back.
            if (adSize.equals("MR")) {//full ad
                if (adtimer != null) {
                  adtimer.cancel();
                  adtimer = null;
                }
                closeFullAd();
            }else{
                //自動啟動顯示廣告
                reshowAdtimer = new Timer();
                // ReShowAdTask acts only while this field is non-null, so a hideAd before it fires
                // keeps the ad hidden.
                reshowAdtimer.schedule(new ReShowAdTask(), 1 * 1000 * 60 * 2);//啟動關閉廣告2分鐘
            }
      }
    }
  };

  /**
   * Re-enables the close button and swaps in the locale-specific close image. It posts to the UI
   * thread because it is called from a Timer thread.
   */
  private void enableCloseAd()// 由timer啟動廣告關閉鈕
  {
    mActivity.runOnUiThread( new Runnable() {   //main thread
        public void run() {
            if (closeButton != null ) {
                closeButton.setEnabled(true);
                Bitmap close_bm=loadDataFromAsset(mActivity, localeFolder+"ad_02.png");             
                closeButton.setImageBitmap(close_bm); 
            }
        }
    });

  }

public void closeFullAd() {
     // tell Unity that the full ad was closed
    Log.d(TAG,"close ad ..."+"UnitySendMessage....");
    // Sends method "closeFullAd" with argument "1" to the object named by unityClassName, the
    // value stored by the last show call.
    UnityPlayer.UnitySendMessage(unityClassName, "closeFullAd", "1");
}

  /**
   * Joins language and country with an underscore, so zh and TW give "zh_TW"; with no country, the
   * result ends in "_".
   */
  public String getLocale() {
    String locale = String.format("%s_%s",
      Locale.getDefault().getLanguage(),
      Locale.getDefault().getCountry());
    Log.d(TAG,"android ...getLocale"+locale);  
    return locale;
  }

  /**
   * Runs on the Timer's thread, so the rebuild is posted to the UI thread; the timer is then
   * cancelled because it serves one run only.
   */
  private class ReShowAdTask extends TimerTask {// For ads
     @Override
     public void run() {
        Log.d(TAG, "ReShowAdTask.....");
        // A null field means hideAd ran after scheduling, so nothing is rebuilt.
        if (reshowAdtimer !=null)
        {
          Log.d(TAG, "ReShowAdTask.....reshowAdtimer not null");
          mActivity.runOnUiThread( new Runnable() {   //main thread
            public void run() {
                setAdView();
            }
          });
          Timer timer = reshowAdtimer;// hideAd may null the field meanwhile
          if(timer != null) {
            timer.cancel();
            reshowAdtimer = null;
          }
        }
      }
  }
   
   /**
    * Runs once: re-enables the close button, then cancels and clears its own timer.
    */
   private class enableCloseAdTask extends TimerTask {
     @Override
     public void run() {
        Timer timer = enablefullclosetimer;// hideAd may null the field meanwhile
        if (timer != null)
        {
          enableCloseAd();
          timer.cancel();
          enablefullclosetimer = null;  
        }
      }
  }
}
