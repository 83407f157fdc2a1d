/*
 * Drives AdMobPlugin on the 320x470 screen its assertions assume and reads the plug-in's private
 * static views through reflection, checking visibility, drawable sizes and layout margins. Banner
 * tests cover placement and the close button, full-ad tests cover the dimmed background and the
 * closeFullAd(1) message sent once the ad goes away, and the rest cover hiding, closeAd, the
 * locale's image folder and a device without a phone radio.
 */
package com.pritara.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.unity.FBUnityPlayerActivity;
import com.pritara.Logged;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdMobPluginTest {

	FBUnityPlayerActivity activity;
	AdMobPlugin plugin;

	@Before
	public void setUp() {
		// The plug-in keeps its views and flags in static fields; each test starts a new game.
		AdMobPlugin.layout = null;
		AdMobPlugin.adSize = "";
		AdMobPlugin.adPosition = "";
		// isClosed is private, so reflection resets it; left true by a closeAd test, every later
		// show would only hide.
		ReflectionHelpers.setStaticField(AdMobPlugin.class, "isClosed", false);
		activity = Robolectric.buildActivity(FBUnityPlayerActivity.class).setup().get();
		plugin = new AdMobPlugin(activity);
	}

	static ImageView fakeView() {
		return ReflectionHelpers.getStaticField(AdMobPlugin.class, "fakeView");
	}

	static ImageView closeButton() {
		return ReflectionHelpers.getStaticField(AdMobPlugin.class, "closeButton");
	}

	static View bgView() {
		return ReflectionHelpers.getStaticField(AdMobPlugin.class, "BgView");
	}

	static RelativeLayout.LayoutParams params(View view) {
		return (RelativeLayout.LayoutParams) view.getLayoutParams();
	}

	@Test
	public void bannerShowsThePlaceholderAtThePositionWithItsCloseButton() {
		plugin.showBanner("pub", "", "Game", "BANNER", "bc", true);

		ImageView close = closeButton();
		assertEquals(View.VISIBLE, fakeView().getVisibility());
		assertEquals(320, fakeView().getDrawable().getIntrinsicWidth());
		assertEquals(50, fakeView().getDrawable().getIntrinsicHeight());
		assertEquals(0, params(fakeView()).leftMargin);
		// With "bc" the banner's bottom edge sits on the screen's: 470 - 50 = 420.
		assertEquals(470 - 50, params(fakeView()).topMargin);
		assertEquals(View.VISIBLE, close.getVisibility());
		// The close button's left margin 270 = 320 - 50 puts it at the banner's right end.
		assertEquals(320 - 50, params(close).leftMargin);
		assertSame(AdMobPlugin.layout, close.getParent());

		// Showing again at the same position keeps the same close button; a new position builds a
		// new one.
		plugin.showBanner("pub", "", "Game", "BANNER", "bc", true);
		assertSame(close, closeButton());
		plugin.showBanner("pub", "", "Game", "BANNER", "tl", true);
		assertNotSame(close, closeButton());
	}

	@Test
	public void adPositionIsGivenInTheDesignSpace() {
		// 320x470 px fits 960x640 at a third, with the rest of the height split above and below.
		plugin.setAdPos(480, 600);
		plugin.showBanner("pub", "", "Game", "BANNER", "pp", false);

		assertEquals(0, params(fakeView()).leftMargin);
		assertEquals(200 + 128 - 50, params(fakeView()).topMargin);
		assertEquals(960f, plugin.getAdWidth(), 0.1f);
		assertEquals(150f, plugin.getAdHeight(), 0.1f);
		assertEquals(View.GONE, closeButton().getVisibility());
	}

	@Test
	public void closeButtonHidesTheBannerUntilItIsShownAgain() throws Exception {
		plugin.showBanner("pub", "", "Game", "BANNER", "tc", true);
		closeButton().performClick();

		assertEquals(View.GONE, fakeView().getVisibility());
		assertEquals(View.GONE, closeButton().getVisibility());
		assertNotNull(ReflectionHelpers.getStaticField(AdMobPlugin.class, "reshowAdtimer"));

		// What the timer runs two minutes later.
		Class<?> task = Class.forName("com.pritara.plugin.AdMobPlugin$ReShowAdTask");
		java.lang.reflect.Constructor<?> constructor = task.getDeclaredConstructor(AdMobPlugin.class);
		constructor.setAccessible(true);
		((TimerTask) constructor.newInstance(plugin)).run();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, fakeView().getVisibility());
		assertEquals(View.VISIBLE, closeButton().getVisibility());
		assertNull(ReflectionHelpers.getStaticField(AdMobPlugin.class, "reshowAdtimer"));
	}

	@Test
	public void fullAdDimsShowsThePlaceholderThenTellsTheGameItClosed() {
		plugin.showFullAd("pub", "", "Game");

		assertEquals(View.VISIBLE, bgView().getVisibility());
		assertEquals(View.VISIBLE, fakeView().getVisibility());
		assertEquals(300, fakeView().getDrawable().getIntrinsicWidth());
		// The 300 x 250 full ad is expected centred: (320 - 300) / 2 = 10 and (470 - 250) / 2 =
		// 110.
		assertEquals((320 - 300) / 2, params(fakeView()).leftMargin);
		assertEquals((470 - 250) / 2, params(fakeView()).topMargin);
		// Until the looper runs the game has heard nothing; closeFullAd comes only after idle().
		assertEquals(Arrays.asList(), Logged.under("Unity"));

		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.INVISIBLE, bgView().getVisibility());
		assertEquals(View.INVISIBLE, fakeView().getVisibility());
		assertEquals(Arrays.asList("Game.closeFullAd(1)"), Logged.under("Unity"));
	}

	@Test
	public void fullAdThatFailsToLoadStillTellsTheGameItClosed() {
		// An empty first argument is the failed load here, yet the game is expected to get the
		// same closeFullAd(1).
		plugin.showFullAd("", "", "Game");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("Game.closeFullAd(1)"), Logged.under("Unity"));
	}

	@Test
	public void fullAdCloseButtonTellsTheGameItClosed() {
		plugin.showFullAd("pub", "", "Game");
		closeButton().performClick();

		assertEquals(View.GONE, bgView().getVisibility());
		assertEquals(Arrays.asList("Game.closeFullAd(1)"), Logged.under("Unity"));
	}

	@Test
	public void hideHidesEveryAdViewAndCancelsTheTimers() {
		plugin.showBanner("pub", "", "Game", "BANNER", "bl", true);
		closeButton().performClick();
		plugin.showFullAd("pub", "", "Game");

		// Called with a banner hidden by its close button, its reshow timer pending and a full ad
		// up, so all three views and the timer are in use.
		plugin.hideandstoptimer();

		assertEquals(View.INVISIBLE, fakeView().getVisibility());
		assertEquals(View.INVISIBLE, closeButton().getVisibility());
		assertEquals(View.INVISIBLE, bgView().getVisibility());
		assertNull(ReflectionHelpers.getStaticField(AdMobPlugin.class, "reshowAdtimer"));
	}

	@Test
	public void afterCloseAdEveryShowRequestOnlyHides() {
		// After closeAd the banner and full-ad calls are expected to build no layout and send the
		// game nothing, even once the looper runs.
		plugin.closeAd();
		plugin.showBanner("pub", "", "Game", "BANNER", "bc", true);
		plugin.showFullAd("pub", "", "Game");
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(AdMobPlugin.layout);
		assertEquals(Arrays.asList(), Logged.under("Unity"));
	}

	@Test
	public void localePicksTheImageFolder() {
		Locale before = Locale.getDefault();
		try {
			// The constructor sets the static localeFolder from the default locale: zh_CN gives
			// zh_CN/, zh_HK gives zh_TW/, en_GB gives en/ and fr_FR falls to default/.
			String[][] cases = {
					{"zh", "CN", "zh_CN/"}, {"zh", "HK", "zh_TW/"}, {"en", "GB", "en/"}, {"fr", "FR", "default/"}
			};
			for (String[] c : cases) {
				Locale.setDefault(new Locale(c[0], c[1]));
				new AdMobPlugin(activity);
				assertEquals(c[2], AdMobPlugin.localeFolder);
			}
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void tabletGetsALeaderboardAndSmartBannerNeverACloseButton() {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE makes the device look like one without a phone radio, which the test
		// name treats as a tablet.
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);

		plugin.showBanner("pub", "", "Game", "BANNER", "tl", true);
		assertEquals(728, fakeView().getDrawable().getIntrinsicWidth());
		assertEquals(90, fakeView().getDrawable().getIntrinsicHeight());

		// "SB" keeps width 320 but the tablet height 90, and no close button shows though true was
		// passed.
		plugin.showBanner("pub", "", "Game", "SB", "tl", true);
		assertEquals(320, fakeView().getDrawable().getIntrinsicWidth());
		assertEquals(90, fakeView().getDrawable().getIntrinsicHeight());
		assertEquals(View.GONE, closeButton().getVisibility());
	}
}
